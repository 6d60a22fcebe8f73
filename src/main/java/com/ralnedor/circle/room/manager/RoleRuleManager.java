package com.ralnedor.circle.room.manager;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.ralnedor.circle.packages.common.UserCapacityInfo;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rrdc.RrdcServerModuleInfo;
import com.ralnedor.circle.packages.rrdc.RrdcServerPackageHead;
import com.ralnedor.circle.packages.rrdc.RrdcServerRoleInfo;
import com.ralnedor.circle.packages.rrdc.RrdcServerRoleRoleRuleInfo;
import com.ralnedor.circle.packages.rrdc.RrdcServerRuleInfo;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRequest;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckResult;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomModuleResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomRoleResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomRoleRoleRuleResponse;
import com.ralnedor.circle.packages.rrdc.RrdcSvrPckRoomRuleResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.UserServer;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.Session;
import com.ralnedor.tcp.PackageModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RoleRuleManager
  implements IManager, IReceiver
{
  private boolean moduleLoaded;
  private boolean roleLoaded;
  private boolean roleRoleLoaded;
  private boolean ruleLoaded;
  private final LinkedList<RoleRoleRuleInfo> roleRoleRules = new LinkedList();
  private final LinkedHashMap<Integer, RoleInfo> roles = new LinkedHashMap();
  private final LinkedHashMap<Integer, ModuleInfo> modules = new LinkedHashMap();
  private final LinkedList<RuleInfo> rules = new LinkedList();

  private long moduleRequestId = 0L;
  private long roleRequestId = 0L;
  private long ruleRequestId = 0L;
  private long roleRoleRequestId = 0L;
  private RoomActivity activity;
  
  public RoleRuleManager(RoomActivity roomactivity)
  {
    this.activity = roomactivity;
  }

  private void requestAllData() {
		if (this.activity == null)
			return;
		if (this.activity.getUserServer() == null)
			return;
		UserServer userserver = this.activity.getUserServer();

		synchronized (this.roles) {
			if (!this.roleLoaded) {
				this.roleRequestId = userserver.nextSerial();
				sendRequest(this.roleRequestId, 4);
			}
		}

		synchronized (this.rules) {
			if (!this.ruleLoaded) {
				this.ruleRequestId = userserver.nextSerial();
				sendRequest(this.ruleRequestId, 6);
			}
		}

		synchronized (this.modules) {
			if (!this.moduleLoaded) {
				this.moduleRequestId = userserver.nextSerial();
				sendRequest(this.moduleRequestId, 3);
			}
		}

		synchronized (this.roleRoleRules) {
			if (!this.roleRoleLoaded) {
				this.roleRoleRequestId = userserver.nextSerial();
				sendRequest(this.roleRoleRequestId, 7);
			}
		}
	}

  private void sendRequest(long l, int i)
  {
    RrdcSvrPckRequest rrdcsvrpckrequest = new RrdcSvrPckRequest();
    rrdcsvrpckrequest.gameId = l;
    rrdcsvrpckrequest.resultCode = 1;
    rrdcsvrpckrequest.transactionId = Session.getInstance().getUser().getUid();
    rrdcsvrpckrequest.roomKey = this.activity.getRoomId();
    rrdcsvrpckrequest.tableId = rrdcsvrpckrequest.roomKey;
    rrdcsvrpckrequest.betType = i;
    this.activity.getUserServer().send(rrdcsvrpckrequest, l);
  }

  private void handleResponse(RrdcServerPackageHead rrdcserverpackagehead)
  {
    switch (rrdcserverpackagehead.getPackageType())
    {
    case 212:
      if (rrdcserverpackagehead.gameId == this.ruleRequestId)
      {
        RrdcSvrPckRoomRuleResponse rrdcsvrpckroomruleresponse = (RrdcSvrPckRoomRuleResponse)rrdcserverpackagehead;
        LinkedList linkedlist = this.rules;
        synchronized (linkedlist)
        {
          if (rrdcsvrpckroomruleresponse.ruleCount == 0) {
            this.ruleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator = rrdcsvrpckroomruleresponse.rules.iterator();
            while (iterator.hasNext()) {
              RrdcServerRuleInfo rrdcserverruleinfo = (RrdcServerRuleInfo)iterator.next();
              RuleInfo ruleinfo = new RuleInfo();
              ruleinfo.roleId = rrdcserverruleinfo.ruleType;
              ruleinfo.moduleId = rrdcserverruleinfo.ruleValue;
              ruleinfo.value = rrdcserverruleinfo.ruleEnabled;
              ruleinfo.mode = rrdcserverruleinfo.ruleLimit;
              this.rules.add(ruleinfo);
            }
          }
        }
      }
      break;
    case 211:
      if (rrdcserverpackagehead.gameId == this.roleRequestId)
      {
        RrdcSvrPckRoomRoleResponse rrdcsvrpckroomroleresponse = (RrdcSvrPckRoomRoleResponse)rrdcserverpackagehead;
        LinkedHashMap linkedhashmap1 = this.roles;
        synchronized (linkedhashmap1)
        {
          if (rrdcsvrpckroomroleresponse.roleCount == 0) {
            this.roleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator1 = rrdcsvrpckroomroleresponse.roles.iterator();
            while (iterator1.hasNext()) {
              RrdcServerRoleInfo rrdcserverroleinfo = (RrdcServerRoleInfo)iterator1.next();
              RoleInfo roleinfo = new RoleInfo();
              roleinfo.roleId = rrdcserverroleinfo.roleId;
              roleinfo.roleName = rrdcserverroleinfo.roleName;
              this.roles.put(Integer.valueOf(roleinfo.roleId), roleinfo);
            }
          }
        }
      }
      break;
    case 210:
      if (rrdcserverpackagehead.gameId == this.moduleRequestId)
      {
        RrdcSvrPckRoomModuleResponse rrdcsvrpckroommoduleresponse = (RrdcSvrPckRoomModuleResponse)rrdcserverpackagehead;
        LinkedHashMap linkedhashmap = this.modules;
        synchronized (linkedhashmap)
        {
          if (rrdcsvrpckroommoduleresponse.moduleCount == 0) {
            this.moduleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator2 = rrdcsvrpckroommoduleresponse.modules.iterator();
            while (iterator2.hasNext()) {
              RrdcServerModuleInfo rrdcservermoduleinfo = (RrdcServerModuleInfo)iterator2.next();
              ModuleInfo moduleinfo = new ModuleInfo();
              moduleinfo.moduleId = rrdcservermoduleinfo.moduleId;
              moduleinfo.moduleName = rrdcservermoduleinfo.moduleName;
              this.modules.put(Integer.valueOf(moduleinfo.moduleId), moduleinfo);
            }
          }
        }
      }
      break;
    case 213:
      if (rrdcserverpackagehead.gameId == this.roleRoleRequestId)
      {
        RrdcSvrPckRoomRoleRoleRuleResponse rrdcsvrpckroomrolerulerespons = (RrdcSvrPckRoomRoleRoleRuleResponse)rrdcserverpackagehead;
        LinkedList linkedlist2 = this.roleRoleRules;
        synchronized (linkedlist2)
        {
          if (rrdcsvrpckroomrolerulerespons.ruleCount == 0) {
            this.roleRoleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator3 = rrdcsvrpckroomrolerulerespons.roleRoleRules.iterator();
            while (iterator3.hasNext()) {
              RrdcServerRoleRoleRuleInfo rrdcserverrolerulerole = (RrdcServerRoleRoleRuleInfo)iterator3.next();
              RoleRoleRuleInfo rolerolerule = new RoleRoleRuleInfo();
              rolerolerule.roleId = rrdcserverrolerulerole.sourceRoleId;
              rolerolerule.scope = rrdcserverrolerulerole.ruleId;
              rolerolerule.targetRoleId = rrdcserverrolerulerole.targetRoleId;
              rolerolerule.allowed = rrdcserverrolerulerole.ruleFlag;
              this.roleRoleRules.add(rolerolerule);
            }
          }
        }
      }
      break;
    }
  }

  public String getRoleName(int i)
  {
    LinkedHashMap linkedhashmap = this.roles;
    synchronized (linkedhashmap)
    {
      RoleInfo roleinfo = (RoleInfo)this.roles.get(Integer.valueOf(i));
      return roleinfo != null ? roleinfo.roleName : "";
    }
  }

  public byte getRuleValue(int i, int j)
  {
    LinkedList linkedlist = this.rules;
    synchronized (linkedlist)
    {
      Iterator iterator = this.rules.iterator();
      while (iterator.hasNext()) {
        RuleInfo ruleinfo = (RuleInfo)iterator.next();
        if ((i == ruleinfo.roleId) && (j == ruleinfo.moduleId)) {
          return ruleinfo.value;
        }
      }
      return 0;
    }
  }

  public boolean hasRule(int i, int j)
  {
    return (this.getRuleValue(i, j) & 0xE) != 0;
  }

  public boolean isAllowed(UserCapacityInfo usercapacityinfo, UserCapacityInfo usercapacityinfo1, int i)
  {
    if ((usercapacityinfo == null) || (usercapacityinfo1 == null))
      return false;
    if ((0xFF & this.getRuleFlags(usercapacityinfo, i)) == 0)
      return false;
    RoleRoleRuleInfo rolerolerule = this.findRoleRoleRule(usercapacityinfo.richLevel, usercapacityinfo1.richLevel, i);
    if (rolerolerule != null)
      return rolerolerule.allowed != 0;
    RoleRoleRuleInfo rolerolerule1 = this.findRoleRoleRule(usercapacityinfo.charmLevel, usercapacityinfo1.charmLevel, i);
    if (rolerolerule1 != null)
      return rolerolerule1.allowed != 0;
    RoleRoleRuleInfo rolerolerule2 = this.findRoleRoleRule(usercapacityinfo.giftLevel, usercapacityinfo1.giftLevel, i);
    if (rolerolerule2 != null)
      return rolerolerule2.allowed != 0;

    // No direct rule: fall back to comparing levels in order
    boolean flag1;
    if (usercapacityinfo.richLevel < usercapacityinfo1.richLevel)
      flag1 = false;
    else if (usercapacityinfo.richLevel > usercapacityinfo1.richLevel)
      flag1 = true;
    else if (usercapacityinfo.charmLevel < usercapacityinfo1.charmLevel)
      flag1 = false;
    else if (usercapacityinfo.charmLevel > usercapacityinfo1.charmLevel)
      flag1 = true;
    else if (usercapacityinfo.giftLevel < usercapacityinfo1.giftLevel)
      flag1 = false;
    else
      flag1 = usercapacityinfo.giftLevel > usercapacityinfo1.giftLevel;

    // Rules between the user's own roles vote 1 (allowed) or -1 (denied)
    int[] ai = new int[6];
    if (usercapacityinfo.richLevel > 0)
    {
      RoleRoleRuleInfo rolerolerule3 = this.findRoleRoleRule(usercapacityinfo.richLevel, usercapacityinfo.charmLevel, i);
      if (rolerolerule3 != null)
        ai[0] = rolerolerule3.allowed != 0 ? 1 : -1;
      RoleRoleRuleInfo rolerolerule4 = this.findRoleRoleRule(usercapacityinfo.richLevel, usercapacityinfo.giftLevel, i);
      if (rolerolerule4 != null)
        ai[1] = rolerolerule4.allowed != 0 ? 1 : -1;
    }
    if (usercapacityinfo.charmLevel > 0)
    {
      RoleRoleRuleInfo rolerolerule5 = this.findRoleRoleRule(usercapacityinfo.charmLevel, usercapacityinfo.richLevel, i);
      if (rolerolerule5 != null)
        ai[2] = rolerolerule5.allowed != 0 ? 1 : -1;
      RoleRoleRuleInfo rolerolerule6 = this.findRoleRoleRule(usercapacityinfo.charmLevel, usercapacityinfo.giftLevel, i);
      if (rolerolerule6 != null)
        ai[3] = rolerolerule6.allowed != 0 ? 1 : -1;
    }
    if (usercapacityinfo.giftLevel > 0)
    {
      RoleRoleRuleInfo rolerolerule7 = this.findRoleRoleRule(usercapacityinfo.giftLevel, usercapacityinfo.richLevel, i);
      if (rolerolerule7 != null)
        ai[4] = rolerolerule7.allowed != 0 ? 1 : -1;
      RoleRoleRuleInfo rolerolerule8 = this.findRoleRoleRule(usercapacityinfo.giftLevel, usercapacityinfo.charmLevel, i);
      if (rolerolerule8 != null)
        ai[5] = rolerolerule8.allowed != 0 ? 1 : -1;
    }

    // Conflicting votes count as no decision
    int j = 0;
    for (int k = 0; k < 6; k++)
    {
      if (j != 0)
      {
        if ((ai[k] != 0) && (ai[k] != j))
        {
          j = 0;
          break;
        }
      }
      else
      {
        j = ai[k];
      }
    }
    if (j == 0)
      return flag1;
    return j == 1;
  }

  private RoleRoleRuleInfo findRoleRoleRule(int i, int j, int k)
  {
    LinkedList linkedlist = this.roleRoleRules;
    synchronized (linkedlist)
    {
      Iterator iterator = this.roleRoleRules.iterator();
      while (iterator.hasNext()) {
        RoleRoleRuleInfo rolerolerule = (RoleRoleRuleInfo)iterator.next();
        if ((rolerolerule.roleId == i) && (rolerolerule.targetRoleId == j) && (rolerolerule.scope == k))
          return rolerolerule;
      }
      return null;
    }
  }

  public short getRuleFlags(UserCapacityInfo usercapacityinfo, int i)
  {
    short s = 0;
    if (usercapacityinfo.richLevel != 0)
      s = (short)(0x300 | this.getRuleValue(usercapacityinfo.richLevel, i));
    if (((s & 0xFF) == 0) && (usercapacityinfo.charmLevel != 0))
      s = (short)(0x200 | this.getRuleValue(usercapacityinfo.charmLevel, i));
    if (((s & 0xFF) == 0) && (usercapacityinfo.giftLevel != 0))
      s = (short)(0x100 | this.getRuleValue(usercapacityinfo.giftLevel, i));
    return s;
  }

  public boolean canOperate(UserInfo userinfo)
  {
    boolean flag = false;
    if ((userinfo != null) && (!userinfo.hasBit1()))
    {
      if (!TextUtils.isEmpty(this.getRoleName(userinfo.capacity.richLevel)))
      {
        flag = true;
      }
      else
      {
        boolean flag1 = this.hasRule(userinfo.capacity.giftLevel, 10);
        if (userinfo.hasBit512())
        {
          if ((flag1) || (userinfo.capacity.rankType >= 5))
            flag = true;
        }
        else if (userinfo.hasBit8())
        {
          if ((flag1) || (userinfo.capacity.badgeType >= 5))
            flag = true;
        }
        else
        {
          flag = userinfo.capacity.rankType >= 5;
        }
      }
    }
    return flag;
  }

  private void notifyIfReady()
  {
    if ((this.roleLoaded) && (this.moduleLoaded) && (this.roleRoleLoaded) && (this.ruleLoaded))
      EventBus.getDefault().post(new RoleRuleOkEvent());
  }

  @Override
  public List<Class<? extends PackageModel>> getPackageClasses(Server paramServer)
  {
    LinkedList localLinkedList = new LinkedList();
    localLinkedList.add(RrdcSvrPckRoomModuleResponse.class);
    localLinkedList.add(RrdcSvrPckResult.class);
    localLinkedList.add(RrdcSvrPckRoomRuleResponse.class);
    localLinkedList.add(RrdcSvrPckRoomRoleResponse.class);
    localLinkedList.add(RrdcSvrPckRoomRoleRoleRuleResponse.class);
    return localLinkedList;
  }

  @Override
  public void onDetached(Server paramServer)
  {
  }

  @Override
  public boolean onConnected(Server paramServer)
  {
    requestAllData();
    return false;
  }

  @Override
  public boolean onInvalidated(Server paramServer, int paramInt)
  {
    return false;
  }

  @Override
  public boolean onClosed(Server paramServer)
  {
    return false;
  }

  @Override
  public boolean onDataArrived(Server paramServer, PackageModel paramPackageModel)
  {
    switch (paramPackageModel.getPackageType())
    {
    default:
      return false;
    case 115:
    }
    UserSvrPckForward localUserSvrPckForward = (UserSvrPckForward)paramPackageModel;
    if (localUserSvrPckForward.innerPackage == null)
      return false;
    switch (localUserSvrPckForward.innerPackage.getServerType())
    {
    default:
      return false;
    case 202:
    }
    handleResponse((RrdcServerPackageHead)((UserSvrPckForward)paramPackageModel).innerPackage);
    return false;
  }

  @Override
  public IManager attach(RoomActivity paramRoomActivity, ViewGroup paramViewGroup, int paramInt)
  {
    this.activity = paramRoomActivity;
    return this;
  }

  @Override
  public void detach()
  {
  }

  private static class ModuleInfo
  {
    public int moduleId;
    public String moduleName;
  }

  private static class RoleInfo
  {
    public int roleId;
    public String roleName;
  }

  private static class RuleInfo
  {
    public int roleId;
    public int moduleId;
    public byte value;
    public int mode;
  }

  private static class RoleRoleRuleInfo
  {
    public int roleId;
    public int targetRoleId;
    public int scope;
    public byte allowed;
  }

  public static class RoleRuleOkEvent extends EventBus
  {
  }
}
