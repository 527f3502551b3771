package com.calbedex.v2.vo;

/**
 * Payload for CalbeDexV2API.LevelTaskFlow: one level or task starting or ending. The start time is
 * kept per levelId, so the end of the same id reports how long it took.
 */
public class LevelTaskVo {

	public static final int STATUS_START = 0;
	public static final int STATUS_END = 1;

	private String levelId;	//关卡或任务id
	private int status;	//STATUS_START 或 STATUS_END

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
