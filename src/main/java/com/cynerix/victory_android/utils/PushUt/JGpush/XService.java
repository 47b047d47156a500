/*
 * Subclasses the JPush SDK's JCommonService without overrides, inheriting all behaviour.
 */
package com.cynerix.victory_android.utils.PushUt.JGpush;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
}
