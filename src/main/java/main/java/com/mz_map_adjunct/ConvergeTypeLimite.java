package main.java.com.mz_map_adjunct;

/**
 * ConvergeTypeLimite
 */
@StrDef(value = {ConvergeType.AVG, ConvergeType.COUNT, ConvergeType.MAX,ConvergeType.SUM,ConvergeType.MIN},flag = false)
@interface ConvergeTypeLimite{}
