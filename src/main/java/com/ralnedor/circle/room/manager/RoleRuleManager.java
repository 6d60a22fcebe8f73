/*
 * Loads four tables for the current room from the server (roles, modules, role-to-module rules and
 * role-to-role rules) and answers permission queries from them. onConnected sends one request for
 * each category not yet loaded and keeps that request's serial. Forwarded responses arriving
 * through onDataArrived are matched on that serial and copied into local structures. Once all four
 * loaded flags are set, a RoleRuleOkEvent is posted on the default EventBus. Each collection is
 * also the lock for its own flag, serial and contents, so reads and writes within one category are
 * serialized.
 */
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
  /**
   * Set only when a response for its category reports a count of zero; requestAllData reads it to
   * skip that category, and notifyIfReady reads it to decide on the event.
   */
  private boolean moduleLoaded;
  private boolean roleLoaded;
  private boolean roleRoleLoaded;
  private boolean ruleLoaded;
  /**
   * The lists keep every entry in arrival order, duplicates included, and lookups return the first
   * match. The maps below key by id, so a repeated id replaces the earlier value but keeps its
   * original position.
   */
  private final LinkedList<RoleRoleRuleInfo> roleRoleRules = new LinkedList();
  private final LinkedHashMap<Integer, RoleInfo> roles = new LinkedHashMap();
  private final LinkedHashMap<Integer, ModuleInfo> modules = new LinkedHashMap();
  private final LinkedList<RuleInfo> rules = new LinkedList();

  /**
   * Serial of the latest request for each category. A response is accepted only when its gameId
   * equals the matching serial, so replies to older or foreign requests are dropped.
   */
  private long moduleRequestId = 0L;
  private long roleRequestId = 0L;
  private long ruleRequestId = 0L;
  private long roleRoleRequestId = 0L;
  /**
   * Replaced by attach; requestAllData does nothing while it is null.
   */
  private RoomActivity activity;
  
  public RoleRuleManager(RoomActivity roomactivity)
  {
    this.activity = roomactivity;
  }

  /**
   * Requests every category whose loaded flag is still false. Each check and serial update happens
   * under that category's collection lock, so it cannot interleave with handleResponse for the
   * same category.
   */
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

  /**
   * The serial goes into gameId, which handleResponse later compares against the stored serial.
   * The current user's uid goes into transactionId, the room id into both roomKey and tableId, and
   * the category code into betType; the packet is then sent under the same serial.
   */
  private void sendRequest(long serial, int requestType)
  {
    RrdcSvrPckRequest request = new RrdcSvrPckRequest();
    request.gameId = serial;
    request.resultCode = 1;
    request.transactionId = Session.getInstance().getUser().getUid();
    request.roomKey = this.activity.getRoomId();
    request.tableId = request.roomKey;
    request.betType = requestType;
    this.activity.getUserServer().send(request, serial);
  }

  /**
   * Package types 210 to 213 select the module, role, rule and role-role branches. In each branch
   * a count of zero marks that category loaded and may post the ready event; a non-zero count
   * converts and appends the listed entries.
   */
  private void handleResponse(RrdcServerPackageHead response)
  {
    switch (response.getPackageType())
    {
    case 212:
      if (response.gameId == this.ruleRequestId)
      {
        RrdcSvrPckRoomRuleResponse ruleResponse = (RrdcSvrPckRoomRuleResponse)response;
        synchronized (this.rules)
        {
          if (ruleResponse.ruleCount == 0) {
            this.ruleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator = ruleResponse.rules.iterator();
            while (iterator.hasNext()) {
              RrdcServerRuleInfo serverRule = (RrdcServerRuleInfo)iterator.next();
              RuleInfo rule = new RuleInfo();
              // ruleType is stored as roleId and ruleValue as moduleId, which are the two keys
              // getRuleValue matches on.
              rule.roleId = serverRule.ruleType;
              rule.moduleId = serverRule.ruleValue;
              rule.value = serverRule.ruleEnabled;
              rule.mode = serverRule.ruleLimit;
              this.rules.add(rule);
            }
          }
        }
      }
      break;
    case 211:
      if (response.gameId == this.roleRequestId)
      {
        RrdcSvrPckRoomRoleResponse roleResponse = (RrdcSvrPckRoomRoleResponse)response;
        synchronized (this.roles)
        {
          if (roleResponse.roleCount == 0) {
            this.roleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator = roleResponse.roles.iterator();
            while (iterator.hasNext()) {
              RrdcServerRoleInfo serverRole = (RrdcServerRoleInfo)iterator.next();
              RoleInfo role = new RoleInfo();
              role.roleId = serverRole.roleId;
              role.roleName = serverRole.roleName;
              // A repeated roleId overwrites the earlier name.
              this.roles.put(Integer.valueOf(role.roleId), role);
            }
          }
        }
      }
      break;
    case 210:
      if (response.gameId == this.moduleRequestId)
      {
        RrdcSvrPckRoomModuleResponse moduleResponse = (RrdcSvrPckRoomModuleResponse)response;
        synchronized (this.modules)
        {
          if (moduleResponse.moduleCount == 0) {
            this.moduleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator = moduleResponse.modules.iterator();
            while (iterator.hasNext()) {
              RrdcServerModuleInfo serverModule = (RrdcServerModuleInfo)iterator.next();
              ModuleInfo module = new ModuleInfo();
              module.moduleId = serverModule.moduleId;
              module.moduleName = serverModule.moduleName;
              this.modules.put(Integer.valueOf(module.moduleId), module);
            }
          }
        }
      }
      break;
    case 213:
      if (response.gameId == this.roleRoleRequestId)
      {
        RrdcSvrPckRoomRoleRoleRuleResponse roleRoleRuleResponse = (RrdcSvrPckRoomRoleRoleRuleResponse)response;
        synchronized (this.roleRoleRules)
        {
          if (roleRoleRuleResponse.ruleCount == 0) {
            this.roleRoleLoaded = true;
            notifyIfReady();
          }
          else {
            Iterator iterator = roleRoleRuleResponse.roleRoleRules.iterator();
            while (iterator.hasNext()) {
              RrdcServerRoleRoleRuleInfo serverRoleRoleRule = (RrdcServerRoleRoleRuleInfo)iterator.next();
              RoleRoleRuleInfo roleRoleRule = new RoleRoleRuleInfo();
              // sourceRoleId, ruleId and targetRoleId become the three keys findRoleRoleRule
              // matches on, and ruleFlag becomes the allow flag.
              roleRoleRule.roleId = serverRoleRoleRule.sourceRoleId;
              roleRoleRule.scope = serverRoleRoleRule.ruleId;
              roleRoleRule.targetRoleId = serverRoleRoleRule.targetRoleId;
              roleRoleRule.allowed = serverRoleRoleRule.ruleFlag;
              this.roleRoleRules.add(roleRoleRule);
            }
          }
        }
      }
      break;
    }
  }

  /**
   * Returns an empty string when the role is unknown or not loaded yet; canOperate treats that as
   * having no role.
   */
  public String getRoleName(int roleId)
  {
    synchronized (this.roles)
    {
      RoleInfo role = this.roles.get(Integer.valueOf(roleId));
      return role != null ? role.roleName : "";
    }
  }

  /**
   * Linear scan that returns the value of the first rule matching both roleId and moduleId. It
   * returns 0 when none matches, which callers read as having no rule.
   */
  public byte getRuleValue(int roleId, int moduleId)
  {
    synchronized (this.rules)
    {
      Iterator iterator = this.rules.iterator();
      while (iterator.hasNext()) {
        RuleInfo rule = (RuleInfo)iterator.next();
        if ((roleId == rule.roleId) && (moduleId == rule.moduleId)) {
          return rule.value;
        }
      }
      return 0;
    }
  }

  /**
   * True when any of bits 1 to 3 of the rule value is set; bit 0 and higher bits are ignored.
   * Example: value 1 gives 1 & 0xE = 0, so false; value 6 gives 6, so true.
   */
  public boolean hasRule(int roleId, int moduleId)
  {
    return (this.getRuleValue(roleId, moduleId) & 0xE) != 0;
  }

  /**
   * Null users, or a zero low byte from getRuleFlags, deny at once. Next, a direct role-role rule
   * on the rich, charm or gift level pair decides, checked in that order with the first match
   * winning. Otherwise self's own cross-level rules vote, and when any non-zero votes exist and
   * all agree, they override the rank comparison.
   */
  public boolean isAllowed(UserCapacityInfo self, UserCapacityInfo target, int permission)
  {
    if ((self == null) || (target == null))
      return false;
    // permission is passed as the module id, so self needs a non-zero module rule value on one of
    // its levels to go further.
    if ((0xFF & this.getRuleFlags(self, permission)) == 0)
      return false;
    RoleRoleRuleInfo richRule = this.findRoleRoleRule(self.richLevel, target.richLevel, permission);
    if (richRule != null)
      return richRule.allowed != 0;
    RoleRoleRuleInfo charmRule = this.findRoleRoleRule(self.charmLevel, target.charmLevel, permission);
    if (charmRule != null)
      return charmRule.allowed != 0;
    RoleRoleRuleInfo giftRule = this.findRoleRoleRule(self.giftLevel, target.giftLevel, permission);
    if (giftRule != null)
      return giftRule.allowed != 0;

    // No direct rule: fall back to comparing levels in order
    boolean outranksTarget;
    // The first differing level decides, and all levels equal yields false. Example: self 3,1,9
    // against target 3,2,0 ties on rich and is lower on charm, so false.
    if (self.richLevel < target.richLevel)
      outranksTarget = false;
    else if (self.richLevel > target.richLevel)
      outranksTarget = true;
    else if (self.charmLevel < target.charmLevel)
      outranksTarget = false;
    else if (self.charmLevel > target.charmLevel)
      outranksTarget = true;
    else if (self.giftLevel < target.giftLevel)
      outranksTarget = false;
    else
      outranksTarget = self.giftLevel > target.giftLevel;

    // Rules between the user's own roles vote 1 (allowed) or -1 (denied)
    int[] votes = new int[6];
    // A level of 0 casts no votes, so a user with only a rich level votes only from the rich-charm
    // and rich-gift pairs.
    if (self.richLevel > 0)
    {
      RoleRoleRuleInfo richCharmRule = this.findRoleRoleRule(self.richLevel, self.charmLevel, permission);
      if (richCharmRule != null)
        votes[0] = richCharmRule.allowed != 0 ? 1 : -1;
      RoleRoleRuleInfo richGiftRule = this.findRoleRoleRule(self.richLevel, self.giftLevel, permission);
      if (richGiftRule != null)
        votes[1] = richGiftRule.allowed != 0 ? 1 : -1;
    }
    if (self.charmLevel > 0)
    {
      RoleRoleRuleInfo charmRichRule = this.findRoleRoleRule(self.charmLevel, self.richLevel, permission);
      if (charmRichRule != null)
        votes[2] = charmRichRule.allowed != 0 ? 1 : -1;
      RoleRoleRuleInfo charmGiftRule = this.findRoleRoleRule(self.charmLevel, self.giftLevel, permission);
      if (charmGiftRule != null)
        votes[3] = charmGiftRule.allowed != 0 ? 1 : -1;
    }
    if (self.giftLevel > 0)
    {
      RoleRoleRuleInfo giftRichRule = this.findRoleRoleRule(self.giftLevel, self.richLevel, permission);
      if (giftRichRule != null)
        votes[4] = giftRichRule.allowed != 0 ? 1 : -1;
      RoleRoleRuleInfo giftCharmRule = this.findRoleRoleRule(self.giftLevel, self.charmLevel, permission);
      if (giftCharmRule != null)
        votes[5] = giftCharmRule.allowed != 0 ? 1 : -1;
    }

    // Conflicting votes count as no decision
    int verdict = 0;
    // Zero votes are skipped. Example: votes 0,1,0,-1,0,0 set the verdict to 1 at k=1 and reset it
    // to 0 at k=3, so outranksTarget decides; votes 0,-1,0,-1,0,0 give -1 and deny.
    for (int k = 0; k < 6; k++)
    {
      if (verdict != 0)
      {
        if ((votes[k] != 0) && (votes[k] != verdict))
        {
          verdict = 0;
          break;
        }
      }
      else
      {
        verdict = votes[k];
      }
    }
    if (verdict == 0)
      return outranksTarget;
    return verdict == 1;
  }

  /**
   * Returns the first rule matching source role, target role and scope, or null. isAllowed passes
   * its permission as the scope.
   */
  private RoleRoleRuleInfo findRoleRoleRule(int roleId, int targetRoleId, int scope)
  {
    synchronized (this.roleRoleRules)
    {
      Iterator iterator = this.roleRoleRules.iterator();
      while (iterator.hasNext()) {
        RoleRoleRuleInfo rule = (RoleRoleRuleInfo)iterator.next();
        if ((rule.roleId == roleId) && (rule.targetRoleId == targetRoleId) && (rule.scope == scope))
          return rule;
      }
      return null;
    }
  }

  /**
   * Tries the rich, then charm, then gift level, skipping levels that are 0 and moving on only
   * while the low byte is still zero. The high byte records which level produced the value: 3 for
   * rich, 2 for charm, 1 for gift. Example: rich 5 with value 0 gives 0x300, then charm 2 with
   * value 4 replaces it with 0x204. Returns 0 when all levels are 0; capacity must be non-null.
   */
  public short getRuleFlags(UserCapacityInfo capacity, int moduleId)
  {
    short flags = 0;
    if (capacity.richLevel != 0)
      flags = (short)(0x300 | this.getRuleValue(capacity.richLevel, moduleId));
    if (((flags & 0xFF) == 0) && (capacity.charmLevel != 0))
      flags = (short)(0x200 | this.getRuleValue(capacity.charmLevel, moduleId));
    if (((flags & 0xFF) == 0) && (capacity.giftLevel != 0))
      flags = (short)(0x100 | this.getRuleValue(capacity.giftLevel, moduleId));
    return flags;
  }

  /**
   * Null users and users with bit 1 set are refused, and a rich level with a known role name is
   * allowed. Otherwise bit 512 is checked before bit 8. Bit 512 allows on a gift-level rule for
   * module 10 or rankType of at least 5; bit 8 allows on that rule or badgeType of at least 5.
   * Without either bit, only rankType of at least 5 allows.
   */
  public boolean canOperate(UserInfo userinfo)
  {
    boolean allowed = false;
    if ((userinfo != null) && (!userinfo.hasBit1()))
    {
      if (!TextUtils.isEmpty(this.getRoleName(userinfo.capacity.richLevel)))
      {
        allowed = true;
      }
      else
      {
        boolean giftRoleHasRule = this.hasRule(userinfo.capacity.giftLevel, 10);
        if (userinfo.hasBit512())
        {
          if ((giftRoleHasRule) || (userinfo.capacity.rankType >= 5))
            allowed = true;
        }
        else if (userinfo.hasBit8())
        {
          if ((giftRoleHasRule) || (userinfo.capacity.badgeType >= 5))
            allowed = true;
        }
        else
        {
          allowed = userinfo.capacity.rankType >= 5;
        }
      }
    }
    return allowed;
  }

  /**
   * Called from every zero-count branch, so the event goes out when the last category completes.
   */
  private void notifyIfReady()
  {
    if ((this.roleLoaded) && (this.moduleLoaded) && (this.roleRoleLoaded) && (this.ruleLoaded))
      EventBus.getDefault().post(new RoleRuleOkEvent());
  }

  @Override
  public List<Class<? extends PackageModel>> getPackageClasses(Server server)
  {
    LinkedList classes = new LinkedList();
    classes.add(RrdcSvrPckRoomModuleResponse.class);
    classes.add(RrdcSvrPckResult.class);
    classes.add(RrdcSvrPckRoomRuleResponse.class);
    classes.add(RrdcSvrPckRoomRoleResponse.class);
    classes.add(RrdcSvrPckRoomRoleRoleRuleResponse.class);
    return classes;
  }

  @Override
  public void onDetached(Server server)
  {
  }

  /**
   * Each connect requests only the categories not yet loaded, so completed ones are not fetched
   * again.
   */
  @Override
  public boolean onConnected(Server server)
  {
    requestAllData();
    return false;
  }

  @Override
  public boolean onInvalidated(Server server, int status)
  {
    return false;
  }

  @Override
  public boolean onClosed(Server server)
  {
    return false;
  }

  @Override
  public boolean onDataArrived(Server server, PackageModel pack)
  {
    // Only forward packets of type 115 get past this switch; the default arm returns before the
    // cast below.
    switch (pack.getPackageType())
    {
    default:
      return false;
    case 115:
    }
    UserSvrPckForward forward = (UserSvrPckForward)pack;
    if (forward.innerPackage == null)
      return false;
    // Only inner packages of server type 202 are passed on, cast to RrdcServerPackageHead, to
    // handleResponse.
    switch (forward.innerPackage.getServerType())
    {
    default:
      return false;
    case 202:
    }
    handleResponse((RrdcServerPackageHead)((UserSvrPckForward)pack).innerPackage);
    return false;
  }

  /**
   * Rebinds the activity that requestAllData and sendRequest read, and returns this instance.
   */
  @Override
  public IManager attach(RoomActivity activity, ViewGroup container, int position)
  {
    this.activity = activity;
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

  /**
   * roleId and moduleId are the lookup keys for getRuleValue; value is the byte whose bits hasRule
   * and getRuleFlags read.
   */
  private static class RuleInfo
  {
    public int roleId;
    public int moduleId;
    public byte value;
    public int mode;
  }

  /**
   * Looked up by roleId, targetRoleId and scope together; a non-zero allowed means the permission
   * is granted.
   */
  private static class RoleRoleRuleInfo
  {
    public int roleId;
    public int targetRoleId;
    public int scope;
    public byte allowed;
  }

  /**
   * Posted on the default EventBus once all four categories are loaded.
   */
  public static class RoleRuleOkEvent extends EventBus
  {
  }
}
