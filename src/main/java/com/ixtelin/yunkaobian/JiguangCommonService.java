/*
 * Subclasses the push SDK's common service without adding or changing any behavior.
 */
package com.ixtelin.yunkaobian;

import cn.jpush.android.service.JCommonService;

public final class JiguangCommonService extends JCommonService {}
