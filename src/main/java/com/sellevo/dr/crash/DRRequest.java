package com.sellevo.dr.crash;

/**
 * One request: the address, its timeout in ms, the parameters it sends and a flag byte.
 */
public final class DRRequest {
	public final String url;
	public final int timeout;
	public final String params;
	public final byte flag;

	public DRRequest(String url) {
		this(url, 20000, null, (byte) 1);
	}

	public DRRequest(String url, byte flag) {
		this(url, 20000, null, flag);
	}

	public DRRequest(String url, int timeout) {
		this(url, timeout, null, (byte) 1);
	}

	public DRRequest(String url, String params, byte flag) {
		this(url, 20000, params, flag);
	}

	private DRRequest(String url, int timeout, String params, byte flag) {
		this.url = url;
		this.timeout = timeout;
		this.params = params;
		this.flag = flag;
	}
}
