/*
 * The counts and the rate are boxed and null until set; joinPecent is stored, not computed from
 * joinNum and totalNum.
 */
package com.belvitec.fiberhome.model;

/**
 * 各部门参与率统计
 */
public class ParticipantsRateInfo {
	public String department;
	public Integer joinNum ;
	public Integer totalNum ;
	public Double joinPecent ;
	
	
}
