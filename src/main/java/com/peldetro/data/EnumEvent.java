/*
 * Maps named events to fixed integer codes. The Chinese comments group them into verification,
 * device discovery and setup, login, sharing and friend events, plus a few screen and activation
 * codes. Each constant stores its code in mInt, and intMapValue turns a received integer back into
 * a constant, falling back to NoEvent.
 */
package com.peldetro.data;

/**
 * 包含一些事件id的枚举
 */
public enum EnumEvent {
    NoEvent(40000),
    UserLoginEvent(40001),
    SyncAccountEvent(40002),

    //取萤石设备Token事件
    GetPlantEzvizTokeyEvent(40003),
    //校验验证码
    CheckVerificationCode(40004),
    CheckForgetVerificationCode(40062),
    //获取验证码
    GetVerificationEvent(40005),
    //获取忘记密码验证码
    GetForgetVerificationEvent(40006),

    //获取设备列表
    GetAllDeviceListEvent(40007),

    //获取单独请求某设备的信息的回调事件
    GetEzDeviceInfo(40008),
    //更新设备列表
    UpdateDeviceList(40009),

    //获取分享的设备列表
    GetShareDeviceList(40010),

    //获取设备列表事件
    GetDeviceList(40011),


    //事件：查询摄像机状态之后。推送返回成功
    InquiryEZCameraInfoSuccess(40013),
    //事件：查询摄像机状态之后。推送返回失败
    InquiryEZCameraInfoFail(40014),

    //事件：添加摄像头（萤石设备）后，推送返回成功
    AddEzDeviceSuccess(40015),
    //事件：添加摄像头（萤石设备）后，推送返回失败
    AddEzDeviceFail(40016),


    /**
     * 局域网添加萤石设备的 寻找状态 返回结果
     */
    //找到萤石设备
    FindDeviceEvent(40017),
    //找不到萤石设备
    FindDeviceLost(40018),
    //路由网络连接不正确
    FindDeviceError(40019),

    /**
     * These constants use the number in their names as their code, outside the 40000 range used by
     * most of the others.
     */
    FindDeviceError120012(120012),
    FindDeviceError120022(120022),
    FindDeviceResult120020(120020),
    FindDeviceResult120002(120002),
    AddEzDeviceFailCode120024(120024),
    FindDeviceError20012(20012),
    FindDeviceResult20020(20020),
    FindDeviceResult120029(120029),
    /**
     * Shares 120024 with AddEzDeviceFailCode120024. Because intMapValue returns the first match in
     * declaration order, looking up 120024 always yields AddEzDeviceFailCode120024 and never this
     * constant.
     */
    FindDeviceResult120024(120024),
    FindDeviceResult120023(120023),
    FindDeviceResult10000(10000),


    //事件：删除萤石设备成功
    DelDeviceSuccess(40020),
    //事件：删除萤石设备失败
    DelDeviceFail(40021),
    //事件：局域网摄像机成功设置好Wi-Fi
    WiFiSetSuccess(40022),
    //事件：平台已成功注册
    PLATRegisterSuccess(40023),
    //事件：萤石已经连接完成
    AddSuccess(40024),
    //事件：添加的萤石设备已经被添加了
    AlreadlyAddState(40025),
    //事件：萤石设备处于正常状态
    Normal(40026),

    //登陆成功
    LoginSuccess(40027),
    LoginFail(40028),

    GetBindPhoneVerifiCode(40029),
    GetBingEMailVerifiCode(40030),
    BindPhoneEvent(40031),
    BindEMailEvent(40032),
    Submit_Register(40033),
    Submit_ResetPass(40034),
    Secverify(40050),
    CheckSecverify(40065),
    BaseException(40035),

    //事件：获取到共享的设备列表
    GetShareDeviceListEvent(40036),


    //事件：查找好友
    SearchFriendEvent(40037),
    //事件：获取好友列表
    ObtainFriendEvent(40038),
    //事件：获取最新的好友列表
    ObtainNewFriendEvent(40039),
    //事件，搜索账号
    SearchAccountEvent(40040),
    //事件，发送好友请求
    SendRequestEvent(40041),
    //事件，同意好友请求
    AcceptFriendRequestEvent(40042),
    //事件，提交分享
    SubmitShareInfoEvent(40043),
    //事件，修改分享
    SubmitChangeShareInfo(40044),
    //事件： 删除分享给好友的信息
    DelShare(40045),
    //事件：  获取我的分享
    ObtainMyShare(40046),
    //事件：获取分享给我的
    ObtainShareGiveMe(40047),
    //事件：接受分享给我的请求
    AcceptShareMe(40048),
    //事件：拒绝分享给我的请求
    RefuseShareMe(40049),

    //事件：查询指定token的用户的萤石设备列表
    GetPlantEzvizDevListEvent(40051),


    //事件：请求萤石平台发送验证码成功
    GetEzvizSMSSuccess(40052),
    //事件：请求萤石平台发送验证码失败
    GetEzvizSMSFail(40053),
    //事件：开通子用户成功
    OpenEzvizServerSuccess(40054),
    //事件：开通子用户失败
    OpenEzvizServerFail(40055),
    //事件：请求取子设备token成功
    GetPlantEzTokeySuccess(40056),
    //事件：查询指定token的用户的萤石设备列表成功
    GetPlantEzDevListSuccess(40057),
    //事件：从自身获取萤石token成功
    GetEzTokeyFromSelf(40058),
    //事件：获取到了服务器最新的设备列表
    GetNewEzCameraIdInfo(40059),

    //事件：该共享设备的权限更新成功
    UpdatePermission(40060),

    //事件：成功删除设备（萤石或者共享）
    DelShareDevice(40061),

    DelFriend(40063),

    RefuseFriend(40064),
    //Activity的eventCode
    FriendListActivity(7001),
    RenameSetActivity(7002),
    AddDeviceActivity(7003),
    PermissionSetActivity(7004),
    TimeRangeSetActivity(7005),

    /**
     * The 7000s and 8000s codes stay clear of the 40000 block, so a lookup of any of them maps
     * back to exactly one constant.
     */
    Activation(8000),
    GetActivation(8001),
    GetVerificationSecretEvent(8002);

    /**
     * Set once in the constructor and never changed, so a constant's code is fixed.
     */
    private int mInt;

    EnumEvent(int value) {
        mInt = value;
    }

    public int getInt() {
        return mInt;
    }

    /**
     * Returns the same value as getInt, so the two can be used interchangeably.
     */
    public int getEventCode() {
        return mInt;
    }

    /**
     * Scans values() in declaration order, one full pass per lookup. A code with no constant, such
     * as 40012, maps to NoEvent. NoEvent also has its own code, 40000, so a result of NoEvent does
     * not show which of the two cases occurred.
     */
    public static EnumEvent intMapValue(int value) {
        for (EnumEvent type : EnumEvent.values()) {
            if (value == type.getInt()) {
                return type;
            }
        }
        return getDefaultValue();
    }

    public static EnumEvent getDefaultValue() {
        return NoEvent;
    }


}
