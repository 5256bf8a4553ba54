package com.tencent.common.model.provider;

/**
 * 数据模型方提供入口
 *
 * @param <Param> 请求参数，可以直接用参数类型来做数据拦截
 * @param <Content> 模型数据结果
 */
public interface Provider<Param, Content> {

	/**
	 * listener 用来区分多样的请求来源
	 *
	 * @param <Param> 请求参数
	 * @param <Content> 处理结果
	 */
	public interface OnQueryListener<Param, Content> {
		// Each callback does nothing unless a listener overrides it.
		default void OnQueryBegin(Provider<Param, Content> provider, Param param, Object reqId) {
		}

		default void OnQueryFailed(Provider<Param, Content> provider, Param param, int errorCode, String errorMsg, Object reqId) {
		}

		default void OnQuerySuccess(Provider<Param, Content> provider, Param param, Content rst, Object reqId) {
		}

		default void OnQueryCancel(Provider<Param, Content> provider, Param param, Object reqId) {
		}

		default void onAttach() {
		}

		default void onDetach() {
		}
	}

}
