/*
 * Holds two values, a switch deciding whether a download button is shown and an image address,
 * with plain accessors; unlike the video models it does not implement Serializable.
 */
package com.ixsatro.gameshow.model;

public class WelcomeInfo {
	private int download_switch;// 0关闭下载按钮，1显示下载按钮
	private String run_img;// 图片地址

	public int getDownload_switch() {
		return download_switch;
	}

	public void setDownload_switch(int download_switch) {
		this.download_switch = download_switch;
	}

	public String getRun_img() {
		return run_img;
	}

	public void setRun_img(String run_img) {
		this.run_img = run_img;
	}

	@Override
	public String toString() {
		return "WelcomeInfo [download_switch=" + download_switch + ", run_img="
				+ run_img + "]";
	}

}
