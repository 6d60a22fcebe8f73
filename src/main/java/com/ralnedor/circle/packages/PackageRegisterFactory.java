/*
 * Passes a fixed set of package classes, each as a class literal, to PackageRegister from
 * com.ralnedor.tcp. All of this happens inside the single static method registerPackages, and the
 * calls run in the order written. The calls are grouped roughly by their package under
 * com.ralnedor.circle.packages, although a few classes sit in a group named for another package.
 * The class has no fields, so these calls are the method's only effect. Adding a new package type
 * means importing it and adding one call here.
 */
package com.ralnedor.circle.packages;

import com.ralnedor.circle.packages.arss.ArssSvrPckResult;
import com.ralnedor.circle.packages.arss.ArssSvrPckRoomListId;
import com.ralnedor.circle.packages.arss.ArssSvrPckRoomListResponse;
import com.ralnedor.circle.packages.crls.CrlsSvrPckCommonRS;
import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeID;
import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeRS;
import com.ralnedor.circle.packages.crls.CrlsSvrPckRoomListID;
import com.ralnedor.circle.packages.crls.CrlsSvrPckRoomListRS;
import com.ralnedor.circle.packages.effect.EffectSvrPckList;
import com.ralnedor.circle.packages.effect.EffectSvrPckNotify;
import com.ralnedor.circle.packages.effect.EffectSvrPckRS;
import com.ralnedor.circle.packages.lmsc.LmsSvrPckMicStateResponse;
import com.ralnedor.circle.packages.lmsc.LmscSvrPckMicOrderResponse;
import com.ralnedor.circle.packages.ma.MaSvrPckC2SMicChgId;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CAliveAsk;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CSetUpDownMicId;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CSetUpUpMicId;
import com.ralnedor.circle.packages.mcn.McnSvrPckMessageCacheNotify;
import com.ralnedor.circle.packages.message.MsgSvrPckApplyNotify;
import com.ralnedor.circle.packages.message.MsgSvrPckCommonRS;
import com.ralnedor.circle.packages.message.MsgSvrPckList;
import com.ralnedor.circle.packages.mrs.MrsSvrMicRequestNotify;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicOperationResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestOperationResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicStateManageResponse;
import com.ralnedor.circle.packages.plcp.PlcpSvrPckSvrPckCommonResponse;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckGeneralRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckGoodsOperateRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckMicManageResponse;
import com.ralnedor.circle.packages.rls.RlsSvrPckPkgPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPkgPresentRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentDeerBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserInteractionRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckForceDisconnect;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckGetRoomMicTypeMapResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicConfigResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicCountResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomNumberNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckServerError;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckSetSelfStateResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckUserChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckUserPermissionChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckVideoConfigResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrRoomRunningStateNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrRoomRunningStateRS;
import com.ralnedor.circle.packages.rlspi.RlspiSvrSetViewPosRS;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserEnterNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserLeaveNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrUserListRS;
import com.ralnedor.circle.packages.rmb.RmbSvrMessage;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckResult;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomConfigResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomModuleResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomRoleResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomRoleRoleRuleResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomRuleResponse;
import com.ralnedor.circle.packages.ticket.TicketSvrCommonRS;
import com.ralnedor.circle.packages.ticket.TicketSvrGetListRS;
import com.ralnedor.circle.packages.ticket.TicketSvrGetRS;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountInfoList;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountResponse;
import com.ralnedor.circle.packages.user.LugcUserSvrPckNotify;
import com.ralnedor.circle.packages.user.UserSvrPckActivity;
import com.ralnedor.circle.packages.user.UserSvrPckConfigResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForceDisconnect;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginResponse;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomRequest;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.packages.user.UserSvrPckModifyConfigRS;
import com.ralnedor.circle.packages.user.UserSvrPckNotify;
import com.ralnedor.tcp.PackageRegister;

public final class PackageRegisterFactory {

    /**
     * Every call is unconditional, so each listed class is passed to PackageRegister every time
     * this method runs; no instances are created here.
     */
    public static void registerPackages() {
        //公用连接协议
        PackageRegister.registerPackage(UserSvrPckLoginResponse.class);
        // Every class in this first group comes from the user package, including
        // LugcUserSvrPckNotify, which is registered next to UserSvrPckNotify.
        PackageRegister.registerPackage(UserSvrPckForward.class);
        PackageRegister.registerPackage(UserSvrPckActivity.class);
        PackageRegister.registerPackage(UserSvrPckLoginRoomRequest.class);
        PackageRegister.registerPackage(UserSvrPckLoginRoomResponse.class);
        PackageRegister.registerPackage(UserSvrPckNotify.class);
        PackageRegister.registerPackage(LugcUserSvrPckNotify.class);
        PackageRegister.registerPackage(UserSvrPckConfigResponse.class);
        PackageRegister.registerPackage(UserSvrPckForceDisconnect.class);
        PackageRegister.registerPackage(UserSvrPckModifyConfigRS.class);

        //连接协议 麦序 视频
        PackageRegister.registerPackage(RlspiSvrPckMicConfigResponse.class);
        // All classes in this group come from rlspi; RlspiSvrUserEnterNotify and
        // RlspiSvrUserLeaveNotify are registered further down with the rls classes instead.
        PackageRegister.registerPackage(RlspiSvrPckMicStateResponse.class);
        PackageRegister.registerPackage(RlspiSvrPckVideoConfigResponse.class);
        PackageRegister.registerPackage(RlspiSvrPckMicCountResponse.class);
        PackageRegister.registerPackage(RlspiSvrPckUserPermissionChangeNotify.class);
        PackageRegister.registerPackage(RlspiSvrPckUserChangeNotify.class);
        PackageRegister.registerPackage(RlspiSvrPckRoomRunningParamsResponse.class);
        PackageRegister.registerPackage(RlspiSvrPckRoomRunningParamsChangeNotify.class);
        PackageRegister.registerPackage(RlspiSvrPckGetRoomMicTypeMapResponse.class);
        PackageRegister.registerPackage(RlspiSvrPckMicStateChangeNotify.class);
        PackageRegister.registerPackage(RlspiSvrUserListRS.class);
        PackageRegister.registerPackage(RlspiSvrPckForceDisconnect.class);
        PackageRegister.registerPackage(RlspiSvrPckRoomNumberNotify.class);
        PackageRegister.registerPackage(RlspiSvrRoomRunningStateNotify.class);
        PackageRegister.registerPackage(RlspiSvrRoomRunningStateRS.class);
        PackageRegister.registerPackage(RlspiSvrPckServerError.class);
        PackageRegister.registerPackage(RlspiSvrPckSetSelfStateResponse.class);
        PackageRegister.registerPackage(RlspiSvrSetViewPosRS.class);
        //消息模块pck
        PackageRegister.registerPackage(RmbSvrMessage.class);

        // The crls classes are split between two places: the common and income classes are
        // registered here, and the room list classes further down after the arss classes.
        PackageRegister.registerPackage(CrlsSvrPckCommonRS.class);
        PackageRegister.registerPackage(CrlsSvrPckIncomeRS.class);
        PackageRegister.registerPackage(CrlsSvrPckIncomeID.class);

        //聊天模块pck
        PackageRegister.registerPackage(RlsSvrPckUserNotify.class);
        // This group mixes rls classes with the two rlspi user enter and leave classes from the
        // same rlspi package used in the earlier group.
        PackageRegister.registerPackage(RlsSvrPckGeneralRS.class);
        PackageRegister.registerPackage(RlsSvrPckChatMessageBC.class);
        PackageRegister.registerPackage(RlsSvrPckChatMessageRS.class);
        PackageRegister.registerPackage(RlspiSvrUserEnterNotify.class);
        PackageRegister.registerPackage(RlspiSvrUserLeaveNotify.class);
        PackageRegister.registerPackage(RlsSvrPckPresentBC.class);
        PackageRegister.registerPackage(RlsSvrPckPkgPresentBC.class);
        PackageRegister.registerPackage(RlsSvrPckPresentDeerBC.class);
        PackageRegister.registerPackage(RlsSvrPckMicManageResponse.class);
        PackageRegister.registerPackage(RlsSvrPckPresentRS.class);
        PackageRegister.registerPackage(RlsSvrPckPkgPresentRS.class);
        PackageRegister.registerPackage(RlsSvrPckUserInteractionRS.class);
        PackageRegister.registerPackage(RlsSvrPckGoodsOperateRS.class);

        //账户模块
        PackageRegister.registerPackage(PlcpSvrPckSvrPckCommonResponse.class);
        // The account group draws on two packages: plcp for the common class and trade for the
        // account classes.
        PackageRegister.registerPackage(TradeSvrPckAccountResponse.class);
        PackageRegister.registerPackage(TradeSvrPckAccountInfoList.class);

        //申请管理模块
        PackageRegister.registerPackage(MrsSvrPckMicRequestResponse.class);
        // All five classes in this group are imported from the mrs package, MrsSvrMicRequestNotify
        // included despite its shorter prefix.
        PackageRegister.registerPackage(MrsSvrPckMicOperationResponse.class);
        PackageRegister.registerPackage(MrsSvrPckMicStateManageResponse.class);
        PackageRegister.registerPackage(MrsSvrPckMicRequestOperationResponse.class);
        PackageRegister.registerPackage(MrsSvrMicRequestNotify.class);

        //麦序模块
        PackageRegister.registerPackage(LmscSvrPckMicOrderResponse.class);
        // The two classes carry the different prefixes Lmsc and Lms, yet both are imported from
        // the lmsc package.
        PackageRegister.registerPackage(LmsSvrPckMicStateResponse.class);

        //房间角色权限
        PackageRegister.registerPackage(RrdcSvrPckResult.class);
        // Six classes, all from the rrdc package, with the result class registered ahead of the
        // module, role, rule and config classes.
        PackageRegister.registerPackage(RrdcSvrPckRoomModuleResponse.class);
        PackageRegister.registerPackage(RrdcSvrPckRoomRoleResponse.class);
        PackageRegister.registerPackage(RrdcSvrPckRoomRoleRoleRuleResponse.class);
        PackageRegister.registerPackage(RrdcSvrPckRoomRuleResponse.class);
        PackageRegister.registerPackage(RrdcSvrPckRoomConfigResponse.class);
        //房间服务器列表
        PackageRegister.registerPackage(ArssSvrPckRoomListResponse.class);
        // The three arss classes are registered together here, ahead of the second crls block.
        PackageRegister.registerPackage(ArssSvrPckRoomListId.class);
        PackageRegister.registerPackage(ArssSvrPckResult.class);

        // This is the second crls block, covering the room list classes; the other crls classes
        // are registered earlier with the message module.
        PackageRegister.registerPackage(CrlsSvrPckRoomListID.class);
        PackageRegister.registerPackage(CrlsSvrPckRoomListRS.class);

        // The three effect package classes have no section comment of their own.
        PackageRegister.registerPackage(EffectSvrPckRS.class);
        PackageRegister.registerPackage(EffectSvrPckNotify.class);
        PackageRegister.registerPackage(EffectSvrPckList.class);

        // The three ticket package classes are registered together.
        PackageRegister.registerPackage(TicketSvrCommonRS.class);
        PackageRegister.registerPackage(TicketSvrGetRS.class);
        PackageRegister.registerPackage(TicketSvrGetListRS.class);

        // All four classes come from the ma package: one is named with C2S and three with S2C.
        PackageRegister.registerPackage(MaSvrPckC2SMicChgId.class);
        PackageRegister.registerPackage(MaSvrPckS2CAliveAsk.class);
        PackageRegister.registerPackage(MaSvrPckS2CSetUpDownMicId.class);
        PackageRegister.registerPackage(MaSvrPckS2CSetUpUpMicId.class);

        // The single mcn class is registered on its own.
        PackageRegister.registerPackage(McnSvrPckMessageCacheNotify.class);

        //message
        PackageRegister.registerPackage(MsgSvrPckCommonRS.class);
        // These classes come from the message package, which is a different package from rmb,
        // whose class is registered under the earlier message-module comment.
        PackageRegister.registerPackage(MsgSvrPckList.class);
        PackageRegister.registerPackage(MsgSvrPckApplyNotify.class);
    }
}
