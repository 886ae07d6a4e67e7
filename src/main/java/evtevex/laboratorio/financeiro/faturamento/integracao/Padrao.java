/*
 * Defines a fixed set of constants, each carrying a numeric code and a printable description, plus
 * a table of static arrays recording which constants belong to each field of the layout groups
 * named in the comments (RPS data, service, tax values, tomador, cancellation, printing and
 * others). Most fields come in pairs: a plain list and a _NAO_APLICA list, usually preceded by one
 * _OBRIGATORIO list per group, and there are single option lists for natureza de operação and
 * tributação. Java first creates the constants in declaration order, then runs the field
 * initializers and the static block in source order, so every array is built from constants that
 * already exist. The get method maps a stored code back to its constant, and toString and
 * getDescricao return the description.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

/**
 * No constant has a body, so the enum is implicitly final and cannot be subclassed; the protected
 * static arrays are therefore reachable from code in this package and no further. Because the
 * arrays are not final, any code that can see them can reassign them or write into their elements
 * at run time.
 */
public enum Padrao {

	/**
	 * Constructor arguments are description first, then code. Codes are not contiguous: 1, 2, 3, 5
	 * and 8 belong to no constant, so get returns null for them. The ordinal Java assigns by
	 * position is a different number from codigo: ABRASF has ordinal 0 and code 0, but IPM has
	 * ordinal 1 and code 4. Persist and compare codigo, not ordinal(), or inserting a constant in
	 * the middle would shift every later value.
	 */
	ABRASF("ABRASF", 0),
	IPM("IPM", 4),
	OFFLINE("OFFLINE", 6),
	PRODAM("PRODAM", 7),
	SIMPLISS("SIMPLISS", 9),
	/**
	 * The description can differ from the identifier: toString gives NOTA CONTROL with a space,
	 * while name() gives NOTA_CONTROL. Padrao.valueOf accepts only the identifier and throws
	 * IllegalArgumentException when given the description.
	 */
	NOTA_CONTROL("NOTA CONTROL", 10),
	SIL_TECNOLOGIA("SIL TECNOLOGIA", 11),
	ABRASF_2("ABRASF 2", 12),
	PREFEITURA_MODERNA("PREFEITURA MODERNA", 13),
	FIORILLI("FIORILLI", 14),
	/**
	 * Descriptions may hold accented letters, as here and in PORTAL_FACIL. The source must be
	 * compiled with the encoding it was saved in, or the text that toString and getDescricao
	 * return will come out altered.
	 */
	ASSESSOR_PUBLICO("ASSESSOR PÚBLICO", 15),
	DSF("DSF", 16),
	E_GOVERNE("E-GOVERNE", 17),
	GOIANIA("GOIANIA", 18),
	ARISS("ARISS", 19),
	BETHA("BETHA", 20),
	PUBLICA("PUBLICA", 21),
	/**
	 * The parentheses belong to the description text only. Code that needs this constant finds it
	 * by get(22) or by the identifier GOVDIGITAL_OFFLINE, not by parsing the printed form.
	 */
	GOVDIGITAL_OFFLINE("GOVDIGITAL (OFFLINE)", 22),
	THEMA("THEMA", 23),
	RJ("RJ", 24),
	SIGISS("SIGISS", 25),
	GOVERNA("GOVERNA", 26),
	GENERATIVA_OFFLINE("GENERATIVA (OFFLINE)", 27),
	CONSIST("CONSIST", 28),
	EQUIPLANO("EQUIPLANO", 29),
	/**
	 * The description of BARUERI_OFFLINE has no (OFFLINE) suffix and is the same text as that of
	 * BARUERI further down, so the two constants print identically. Only codigo (30 against 50) or
	 * name() tells them apart.
	 */
	BARUERI_OFFLINE("BARUERI", 30),
	FLORIANOPOLIS("FLORIANOPOLIS", 31),
	GIAP("GIAP", 32),
	TINUS("TINUS", 33),
	ISSE("ISSE", 34),
	INDAIATUBA_OFFLINE("INDAIATUBA (OFFLINE)", 35),
	PORTAL_PUBLICO("PORTAL PUBLICO", 36),
	E_CAUCAIA("E-CAUCAIA", 37),
	GEISSWEB_OFFLINE("GEISSWEB", 38),
	INFINITY("INFINITY", 39),
	MEMORY("MEMORY", 40),
	PRESCON("PRESCON", 41),
	FGMAISS_OFFLINE("FGMAISS", 42),
	SIL_TECNOLOGIA_OFFLINE("SIL TECNOLOGIA (OFFLINE)", 43),
	JOINVILLE_OFFLINE("JOINVILLE (OFFLINE)", 44),
	P_PUBLICO_OFFLINE("P PUBLICO (OFFLINE)", 45),
	SIMPLES_TEC("SIMPLES TEC", 46),
	BRASILIA("BRASILIAL", 47),
	E_E_L("E & L", 48),
	SIAPPA("SIAPPA", 49),
	/**
	 * BARUERI shares its printed text with BARUERI_OFFLINE, but the field lists keep the two
	 * apart: BARUERI is named only in the GRUPO_J1 field lists, while BARUERI_OFFLINE appears in
	 * many other groups.
	 */
	BARUERI("BARUERI", 50),
	CECAM("CECAM", 51),
	PORTAL_FACIL("PORTAL FÁCIL", 52),
	/**
	 * Code 53 is the highest in use. get scans in declaration order and returns the first constant
	 * whose codigo matches. A new constant must therefore take a code no other constant holds;
	 * otherwise get can return only whichever of the two is declared first.
	 */
	ABRASF_PONTA_GROSSA("ABRASF PONTA GROSSA", 53);

	/**
	 * The -1 and null initializers run before the constructor body on every construction, and the
	 * body then overwrites them. After construction, codigo holds the second constructor argument
	 * and descricao the first.
	 */
	private int codigo = -1;
	private String descricao = null;
	/**
	 * Every constant holds this same string; it takes no part in get, toString or the membership
	 * arrays.
	 */
	private final String versao = "1.4.2";

	public static Padrao[] TODOS = values();

	/*
	 * GRUPO A - VERSAO, ID
	 */
	protected static Padrao[] GRUPO_A_OBRIGATORIO = TODOS;
	/**
	 * A one-element list: a membership test for any constant other than P_PUBLICO_OFFLINE finds
	 * nothing here.
	 */
	protected static Padrao[] GRUPO_A_VERSAO = new Padrao[]{ P_PUBLICO_OFFLINE };
	/**
	 * These ten constants are repeated in the same order in GRUPO_A_ID_NAO_APLICA, but as a
	 * separate array, so editing one list leaves the other unchanged.
	 */
	protected static Padrao[] GRUPO_A_VERSAO_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , IPM , SIMPLISS ,
			SIGISS , NOTA_CONTROL, FLORIANOPOLIS, SIL_TECNOLOGIA, OFFLINE , TINUS};
	/**
	 * This field is null rather than an empty array. Code that loops over it or reads its length
	 * throws NullPointerException unless it tests for null first, and the same applies to every
	 * field below that is left null.
	 */
	protected static Padrao[] GRUPO_A_ID 			 = null;
	protected static Padrao[] GRUPO_A_ID_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , IPM , SIMPLISS , 
			  SIGISS, NOTA_CONTROL, FLORIANOPOLIS, SIL_TECNOLOGIA, OFFLINE, TINUS };
	/*
	 * GRUPO B - DADOS E IDENTIFICAÇÃO DO RPS
	 */
	protected static Padrao[] GRUPO_B_OBRIGATORIO = TODOS;
	protected static Padrao[] GRUPO_B_NUMERO 		= TODOS;
	protected static Padrao[] GRUPO_B_NUMERO_NAO_APLICA 		= null;
	/**
	 * Membership is by enum identity. For example, Arrays.asList(GRUPO_B_SERIE).contains(BETHA) is
	 * true, while the same test with DSF is false because DSF is not in this array.
	 */
	protected static Padrao[] GRUPO_B_SERIE 		 			= new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , ABRASF_2, FIORILLI , PRODAM , SIMPLISS , 
																  PREFEITURA_MODERNA, IPM, GOIANIA, INFINITY, SIGISS, NOTA_CONTROL, INDAIATUBA_OFFLINE,SIL_TECNOLOGIA, 
																  MEMORY, BETHA, GENERATIVA_OFFLINE, TINUS, SIL_TECNOLOGIA_OFFLINE, ISSE,	GOVDIGITAL_OFFLINE,PORTAL_PUBLICO, 
																  SIMPLES_TEC, GOVERNA, SIAPPA, BRASILIA, E_E_L};
	/**
	 * DSF, RJ and THEMA are in neither this list nor GRUPO_B_SERIE, so a membership test against
	 * either array returns false for them.
	 */
	protected static Padrao[] GRUPO_B_SERIE_NAO_APLICA      = new Padrao[]{ ASSESSOR_PUBLICO, E_GOVERNE, E_CAUCAIA, ARISS, GIAP, PORTAL_PUBLICO, EQUIPLANO,  
			FLORIANOPOLIS, PRESCON, FGMAISS_OFFLINE, CECAM};
	/**
	 * This array holds CECAM and PORTAL_FACIL, which are absent from GRUPO_B_SERIE. The field
	 * lists within one group are built independently, so each array has to be edited on its own.
	 */
	protected static Padrao[] GRUPO_B_TIPO 					= new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , ABRASF_2, INFINITY, MEMORY, SIMPLES_TEC, MEMORY, SIMPLISS, PREFEITURA_MODERNA, PRODAM, GOIANIA, BETHA, ISSE, TINUS, E_E_L, CECAM, PORTAL_FACIL  };
	/**
	 * The continuation lines all belong to one array initializer. Each entry must be separated by
	 * a comma, while a single trailing comma before the closing brace is allowed, as
	 * GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO_NAO_APLICA shows.
	 */
	protected static Padrao[] GRUPO_B_TIPO_NAO_APLICA       = new Padrao[]{ IPM , ASSESSOR_PUBLICO , E_CAUCAIA ,  FIORILLI , E_GOVERNE , NOTA_CONTROL ,  SIL_TECNOLOGIA , GENERATIVA_OFFLINE, 
																			SIGISS, SIL_TECNOLOGIA_OFFLINE, ARISS, INDAIATUBA_OFFLINE, PORTAL_PUBLICO, EQUIPLANO, BARUERI_OFFLINE, PRESCON,
																	  FLORIANOPOLIS, GIAP, SIAPPA, FGMAISS_OFFLINE };
	/*
	 * GRUPO C - DATA EMISSÃO E COMPETÊNCIA
	 */
	protected static Padrao[] GRUPO_C_OBRIGATORIO       = TODOS;
	protected static Padrao[] GRUPO_C_DATAEMISSAO 			= TODOS;
	protected static Padrao[] GRUPO_C_DATAEMISSAO_NAO_APLICA	= new Padrao[]{ GIAP };
	/**
	 * This array lists seven constants. ABRASF and ABRASF_2 differ here: ABRASF_2 is listed, while
	 * ABRASF is in neither this array nor the next.
	 */
	protected static Padrao[] GRUPO_C_COMPETENCIA 		 	= new Padrao[]{ ABRASF_2, ISSE, PREFEITURA_MODERNA, SIMPLES_TEC, INDAIATUBA_OFFLINE, ASSESSOR_PUBLICO, PORTAL_FACIL };
	protected static Padrao[] GRUPO_C_COMPETENCIA_NAO_APLICA = new Padrao[]{ FIORILLI, E_GOVERNE, GOIANIA, NOTA_CONTROL, E_CAUCAIA, EQUIPLANO, SIL_TECNOLOGIA, SIL_TECNOLOGIA_OFFLINE, 
																			INFINITY, ARISS, PORTAL_PUBLICO, MEMORY, GENERATIVA_OFFLINE, SIGISS, SIAPPA, BARUERI_OFFLINE, FLORIANOPOLIS, PRESCON, FGMAISS_OFFLINE,
																			E_E_L, GOVDIGITAL_OFFLINE };
	/*
	 * GRUPO D - NATUREZA DA OPERAÇÃO
	 */
	protected static Padrao[] GRUPO_D_OBRIGATORIO = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS , PREFEITURA_MODERNA , PUBLICA, 
			MEMORY, NOTA_CONTROL, BRASILIA, INFINITY, SIL_TECNOLOGIA, BETHA, TINUS , EQUIPLANO, SIAPPA, SIMPLES_TEC, GOVDIGITAL_OFFLINE };
	/**
	 * Compared with GRUPO_D_OBRIGATORIO, this list adds E_E_L and P_PUBLICO_OFFLINE and leaves out
	 * GOVDIGITAL_OFFLINE. The _OBRIGATORIO array and the field array are separate and neither is
	 * derived from the other.
	 */
	protected static Padrao[] GRUPO_D_NATUREZA_OPERACAO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, DSF, SIMPLISS , BETHA, PREFEITURA_MODERNA , INFINITY , MEMORY, 
			   PUBLICA, TINUS, NOTA_CONTROL, SIAPPA, BRASILIA, SIMPLES_TEC, SIL_TECNOLOGIA, EQUIPLANO, E_E_L, P_PUBLICO_OFFLINE};
	protected static Padrao[] GRUPO_D_NATUREZA_OPERACAO_NAO_APLICA = new Padrao[]{ SIL_TECNOLOGIA_OFFLINE, FIORILLI };
	/*
	 * GRUPO E - REGIME ESPECIAL DE TRIBUTAÇÃO
	 */
	protected static Padrao[] GRUPO_E_OBRIGATORIO = new Padrao[]{ E_E_L };
	protected static Padrao[] GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS , ABRASF_2, SIMPLES_TEC, INFINITY, BETHA, ISSE, TINUS, E_E_L };
	/**
	 * The comma after PUBLICA is an allowed trailing comma in an array initializer; the array
	 * holds exactly one element.
	 */
	protected static Padrao[] GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO_NAO_APLICA = new Padrao[]{ PUBLICA, };
	/*
	 * GRUPO F - OPTANTE SIMPLES NACIONAL PARA PESSOA JURÍDICA
	 */
	protected static Padrao[] GRUPO_F_OBRIGATORIO = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , SIMPLISS , ABRASF_2, PUBLICA, BETHA, ISSE, TINUS, EQUIPLANO, BRASILIA, SIMPLES_TEC, E_E_L };
	/**
	 * This array has the same members as GRUPO_F_OBRIGATORIO except SIMPLES_TEC, which is in the
	 * group array but not here. The two are distinct array objects.
	 */
	protected static Padrao[] GRUPO_F_OPTANTE_SIMPLES_NACIONAL = new Padrao[]{ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, TINUS, ABRASF_2, ISSE, PUBLICA, BRASILIA, BETHA, EQUIPLANO, E_E_L};
	/**
	 * Left null, like GRUPO_B_NUMERO_NAO_APLICA, so no constant is listed against this field.
	 */
	protected static Padrao[] GRUPO_F_OPTANTE_SIMPLES_NACIONAL_NAO_APLICA = null;
	/*
	 * GRUPO G - INCENTIVADOR CULTURAL E INCENTIVO FISCAL
	 */
	protected static Padrao[] GRUPO_G_OBRIGATORIO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS , ABRASF_2, BETHA, ISSE, INFINITY, TINUS, SIMPLES_TEC, E_E_L };
	/**
	 * This array lists eight constants. ABRASF_2 and ISSE are in the group's _OBRIGATORIO array
	 * but are named under GRUPO_G_INCENTIVO_FISCAL instead of here.
	 */
	protected static Padrao[] GRUPO_G_INCENTIVADOR_CULTURAL = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, SIMPLES_TEC, INFINITY, BETHA, TINUS, E_E_L };
	protected static Padrao[] GRUPO_G_INCENTIVADOR_CULTURAL_NAO_APLICA = new Padrao[]{ SIGISS };
	protected static Padrao[] GRUPO_G_INCENTIVO_FISCAL = new Padrao[]{ ABRASF_2, ISSE };
	/**
	 * INFINITY and E_E_L are listed here and also in GRUPO_G_INCENTIVADOR_CULTURAL. One constant
	 * can be in a field list of a group and in the _NAO_APLICA list of another field of the same
	 * group.
	 */
	protected static Padrao[] GRUPO_G_INCENTIVO_FISCAL_NAO_APLICA = new Padrao[]{ INFINITY, E_E_L };
	/*
	 * GRUPO H - RPS SUBSTITUIDO / CANCELADO
	 */
	protected static Padrao[] GRUPO_H_OBRIGATORIO = new Padrao[] { DSF, ABRASF, ABRASF_PONTA_GROSSA , PRODAM, SIMPLISS , ABRASF_2, MEMORY, PREFEITURA_MODERNA, 
		BETHA, ISSE, INFINITY, TINUS, EQUIPLANO, SIMPLES_TEC, E_E_L, CECAM };
	/**
	 * This array includes GOIANIA, which is absent from GRUPO_H_OBRIGATORIO, and omits DSF, which
	 * is present there. The field list is not a subset of the group list.
	 */
	protected static Padrao[] GRUPO_H_STATUS = new Padrao[] { ABRASF, ABRASF_PONTA_GROSSA, PRODAM, SIMPLISS , INFINITY, EQUIPLANO, ABRASF_2, TINUS, MEMORY, 
		GOIANIA, ISSE, PREFEITURA_MODERNA, SIMPLES_TEC, BETHA, E_E_L, CECAM };
	protected static Padrao[] GRUPO_H_STATUS_NAO_APLICA = null;
	/**
	 * CECAM is the only member, and it is also in GRUPO_H_STATUS. Each of the twelve constants in
	 * the next array is likewise in GRUPO_H_STATUS.
	 */
	protected static Padrao[] GRUPO_H_MOTIVO_CANCELAMENTO = new Padrao[] { CECAM };
	protected static Padrao[] GRUPO_H_MOTIVO_CANCELAMENTO_NAO_APLICA = new Padrao[] { ABRASF, ABRASF_PONTA_GROSSA, PRODAM, TINUS, SIMPLISS ,
		 EQUIPLANO, SIMPLES_TEC, PREFEITURA_MODERNA, ISSE, MEMORY, INFINITY, BETHA };
	/*
	 * GRUPO I - NFS-e SUBSTITUIDA
	 */
	protected static Padrao[] GRUPO_I_OBRIGATORIO = null;
	/**
	 * FLORIANOPOLIS and CECAM are in this array but in neither GRUPO_I_SERIE nor GRUPO_I_TIPO.
	 * FLORIANOPOLIS is named in the _NAO_APLICA arrays of both of those fields.
	 */
	protected static Padrao[] GRUPO_I_NUMERO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS , INFINITY,  ABRASF_2, GOIANIA, BETHA, ISSE, TINUS, FLORIANOPOLIS, CECAM };
	protected static Padrao[] GRUPO_I_NUMERO_NAO_APLICA = new Padrao[]{  FIORILLI };
	protected static Padrao[] GRUPO_I_SERIE = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA , SIMPLISS , INFINITY,  ABRASF_2, GOIANIA, BETHA, ISSE, TINUS };
	protected static Padrao[] GRUPO_I_SERIE_NAO_APLICA = new Padrao[]{ FIORILLI, FLORIANOPOLIS };
	protected static Padrao[] GRUPO_I_TIPO = new Padrao[]{  ABRASF, ABRASF_PONTA_GROSSA , SIMPLISS , INFINITY,  ABRASF_2, GOIANIA, BETHA, ISSE, TINUS  };
	protected static Padrao[] GRUPO_I_TIPO_NAO_APLICA = new Padrao[]{ DSF , PREFEITURA_MODERNA , FIORILLI, FLORIANOPOLIS };
	/**
	 * The field list is null while its partner names ten constants. No constant is listed for the
	 * substituted NFS-e number, and only the exclusion side of the pair is filled.
	 */
	protected static Padrao[] GRUPO_I_NUMERO_NFSE_SUBSTITUIDA = null;
	protected static Padrao[] GRUPO_I_NUMERO_NFSE_SUBSTITUIDA_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , SIMPLISS , PREFEITURA_MODERNA ,INFINITY, FIORILLI, BETHA, ISSE, TINUS, FLORIANOPOLIS  };
	/**
	 * Same pattern as the pair above; the _NAO_APLICA array that follows holds the same ten
	 * constants in a different order.
	 */
	protected static Padrao[] GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA = null;
	protected static Padrao[] GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA , SIMPLISS , PREFEITURA_MODERNA ,FIORILLI, INFINITY, BETHA, ISSE, TINUS, FLORIANOPOLIS  };
	/*
	 * GRUPO J - DADOS DO SERVIÇO
	 */
	protected static Padrao[] GRUPO_J_OBRIGATORIO = TODOS;
	protected static Padrao[] GRUPO_J_ITEM_LISTA_SERVICO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS , SIGISS, INDAIATUBA_OFFLINE, ABRASF_2, E_GOVERNE, 
		ARISS, BETHA, ISSE, SIL_TECNOLOGIA_OFFLINE, E_CAUCAIA, SIAPPA, GENERATIVA_OFFLINE, BRASILIA, SIMPLES_TEC, PORTAL_PUBLICO, TINUS, PRESCON, P_PUBLICO_OFFLINE,
		GOVDIGITAL_OFFLINE, CECAM};
	protected static Padrao[] GRUPO_J_ITEM_LISTA_SERVICO_NAO_APLICA = new Padrao[]{ DSF , IPM , PRODAM , PREFEITURA_MODERNA , FIORILLI , ASSESSOR_PUBLICO , 
		GOIANIA, GIAP, NOTA_CONTROL, INFINITY, MEMORY, FLORIANOPOLIS, SIL_TECNOLOGIA, FGMAISS_OFFLINE, E_E_L };
	/**
	 * This array lists six constants: E_CAUCAIA, DSF, INFINITY, BRASILIA, MEMORY and PRODAM. The
	 * _NAO_APLICA array on the next line names 21.
	 */
	protected static Padrao[] GRUPO_J_CODIGO_CNAE = new Padrao[]{ E_CAUCAIA, DSF, INFINITY, BRASILIA, MEMORY, PRODAM };
	protected static Padrao[] GRUPO_J_CODIGO_CNAE_NAO_APLICA = new Padrao[]{ IPM , ARISS , ASSESSOR_PUBLICO, GENERATIVA_OFFLINE, FLORIANOPOLIS, E_GOVERNE,
		BARUERI_OFFLINE, NOTA_CONTROL, GIAP, INDAIATUBA_OFFLINE, SIAPPA, SIGISS, SIL_TECNOLOGIA, GOIANIA, SIL_TECNOLOGIA_OFFLINE, FIORILLI, PORTAL_PUBLICO,
		PRESCON, FGMAISS_OFFLINE, E_E_L, CECAM};
	protected static Padrao[] GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL = new Padrao[]{ PREFEITURA_MODERNA, RJ, ASSESSOR_PUBLICO, BRASILIA, BARUERI_OFFLINE, GOIANIA, 
		MEMORY, GIAP };
	protected static Padrao[] GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL_NAO_APLICA = new Padrao[]{ PRODAM, BARUERI_OFFLINE, FIORILLI, INDAIATUBA_OFFLINE, E_GOVERNE, 
		GENERATIVA_OFFLINE, SIMPLES_TEC, FLORIANOPOLIS, NOTA_CONTROL, E_CAUCAIA, SIAPPA, SIL_TECNOLOGIA, INFINITY, SIGISS, SIL_TECNOLOGIA_OFFLINE, DSF, PORTAL_PUBLICO, IPM,
		FGMAISS_OFFLINE, E_E_L, CECAM };
	protected static Padrao[] GRUPO_J_DESCRICAO = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, IPM , E_CAUCAIA, PRODAM, SIMPLISS, ABRASF_2, E_GOVERNE, GOIANIA, ARISS, 
			BETHA, ISSE, INFINITY, SIAPPA, MEMORY, TINUS, SIMPLES_TEC, GENERATIVA_OFFLINE, BARUERI_OFFLINE, INDAIATUBA_OFFLINE, PRESCON, FGMAISS_OFFLINE, BRASILIA, SIGISS,
			P_PUBLICO_OFFLINE, PORTAL_FACIL, CECAM};
	protected static Padrao[] GRUPO_J_DESCRICAO_NAO_APLICA = new Padrao[]{  PREFEITURA_MODERNA , ASSESSOR_PUBLICO, NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, 
		SIL_TECNOLOGIA, PORTAL_PUBLICO, FLORIANOPOLIS, GIAP, FIORILLI, E_E_L};
	/**
	 * This is the last GRUPO_J field given a value in its declaration. Its _NAO_APLICA partner and
	 * the GRUPO_J fields after it get their values in the static block.
	 */
	protected static Padrao[] GRUPO_J_CODIGO_MUNICIPIO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, SIMPLISS , FIORILLI , ASSESSOR_PUBLICO, GOIANIA,
		PRESCON, BRASILIA, SIMPLES_TEC, ARISS, INFINITY, MEMORY, BETHA, ISSE, DSF, BARUERI_OFFLINE, SIGISS, PORTAL_PUBLICO, TINUS, PORTAL_FACIL };
	/**
	 * From here to the last declaration, no field has an initializer. Each holds null until the
	 * static block runs, and keeps null if the block assigns nothing to it.
	 */
	protected static Padrao[] GRUPO_J_CODIGO_MUNICIPIO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO;
	protected static Padrao[] GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_TRIBUTACAO;
	protected static Padrao[] GRUPO_J_TRIBUTACAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_CODIGO_CFPS;
	protected static Padrao[] GRUPO_J_CODIGO_CFPS_NAO_APLICA;
	protected static Padrao[] GRUPO_J_TIPO_LANCAMENTO;
	protected static Padrao[] GRUPO_J_TIPO_LANCAMENTO_NAO_APLICA;
	/**
	 * The static block assigns null here explicitly, the same value the field already holds by
	 * default, and gives its _NAO_APLICA partner 11 constants.
	 */
	protected static Padrao[] GRUPO_J_SERVICO_EXPORTACAO;
	protected static Padrao[] GRUPO_J_SERVICO_EXPORTACAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_RESPONSAVEL_RETENCAO;
	protected static Padrao[] GRUPO_J_RESPONSAVEL_RETENCAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_CODIGO_PAIS;
	protected static Padrao[] GRUPO_J_CODIGO_PAIS_NAO_APLICA;
	protected static Padrao[] GRUPO_J_EXIGIBILIDADE_ISS;
	protected static Padrao[] GRUPO_J_EXIGIBILIDADE_ISS_NAO_APLICA;
	protected static Padrao[] GRUPO_J_MUNICIPIO_INCIDENCIA;
	protected static Padrao[] GRUPO_J_MUNICIPIO_INCIDENCIA_NAO_APLICA;
	protected static Padrao[] GRUPO_J_NUMERO_PROCESSO;
	protected static Padrao[] GRUPO_J_NUMERO_PROCESSO_NAO_APLICA;
	/*
	 * GRUPO J1 - Endereço Prestados
	 */
	protected static Padrao[] GRUPO_J1_OBRIGATORIO;
	/**
	 * The static block gives every filled GRUPO_J1 field list the same two constants, BARUERI and
	 * PRESCON, so a change for one J1 field does not carry over to the others.
	 */
	protected static Padrao[] GRUPO_J1_LOGRADOURO;
	protected static Padrao[] GRUPO_J1_LOGRADOURO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_NUMERO;
	protected static Padrao[] GRUPO_J1_NUMERO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_COMPLEMENTO;
	protected static Padrao[] GRUPO_J1_COMPLEMENTO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_BAIRRO;
	protected static Padrao[] GRUPO_J1_BAIRRO_NAO_APLICA;
	/**
	 * The static block leaves this field's _NAO_APLICA partner null, as it does for GRUPO_J1_UF;
	 * the other J1 partners hold GOVERNA.
	 */
	protected static Padrao[] GRUPO_J1_CODIGO_MUNICIPIO;
	protected static Padrao[] GRUPO_J1_CODIGO_MUNICIPIO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_UF;
	protected static Padrao[] GRUPO_J1_UF_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_CEP;
	protected static Padrao[] GRUPO_J1_CEP_NAO_APLICA;
	/*
	 * GRUPO K -  VALORES E IMPOSTOS RETIDOS
	 */
	protected static Padrao[] GRUPO_K_OBRIGATORIO;
	protected static Padrao[] GRUPO_K_VALOR_SERVICOS;
	protected static Padrao[] GRUPO_K_VALOR_SERVICOS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_DEDUCOES;
	protected static Padrao[] GRUPO_K_VALOR_DEDUCOES_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_PIS;
	protected static Padrao[] GRUPO_K_VALOR_PIS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_COFINS;
	protected static Padrao[] GRUPO_K_VALOR_COFINS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_INSS;
	protected static Padrao[] GRUPO_K_VALOR_INSS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_IR;
	protected static Padrao[] GRUPO_K_VALOR_IR_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_CSLL;
	protected static Padrao[] GRUPO_K_VALOR_CSLL_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ISS_RETIDO;
	protected static Padrao[] GRUPO_K_ISS_RETIDO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_ISS;
	protected static Padrao[] GRUPO_K_VALOR_ISS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_ISS_RETIDO;
	protected static Padrao[] GRUPO_K_VALOR_ISS_RETIDO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_OUTRAS_RETENCOES;
	protected static Padrao[] GRUPO_K_OUTRAS_RETENCOES_NAO_APLICA;
	protected static Padrao[] GRUPO_K_BASE_CALCULO;
	protected static Padrao[] GRUPO_K_BASE_CALCULO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_LIQUIDO_NFSE;
	protected static Padrao[] GRUPO_K_VALOR_LIQUIDO_NFSE_NAO_APLICA;
	protected static Padrao[] GRUPO_K_DESCONTO_INCONDICIONADO;
	protected static Padrao[] GRUPO_K_DESCONTO_INCONDICIONADO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_DESCONTO_CONDICIONADO;
	protected static Padrao[] GRUPO_K_DESCONTO_CONDICIONADO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_PIS;
	protected static Padrao[] GRUPO_K_ALIQUOTA_PIS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_COFINS;
	protected static Padrao[] GRUPO_K_ALIQUOTA_COFINS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_INSS;
	protected static Padrao[] GRUPO_K_ALIQUOTA_INSS_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_IR;
	protected static Padrao[] GRUPO_K_ALIQUOTA_IR_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_CSLL;
	protected static Padrao[] GRUPO_K_ALIQUOTA_CSLL_NAO_APLICA;
	protected static Padrao[] GRUPO_K_JUSTIFICATIVA_DEDUCAO;
	protected static Padrao[] GRUPO_K_JUSTIFICATIVA_DEDUCAO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO;
	protected static Padrao[] GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO_NAO_APLICA;
	protected static Padrao[] GRUPO_K_ALIQUOTA_SNIP;
	protected static Padrao[] GRUPO_K_ALIQUOTA_SNIP_NAO_APLICA;
	protected static Padrao[] GRUPO_K_VALOR_DEDUCAO_BASE_INSS;
	protected static Padrao[] GRUPO_K_VALOR_DEDUCAO_BASE_INSS_NAO_APLICA;
	/*
	 * GRUPO KD -  DEDUÇÕES DA NOTA FISCAL
	 */
	protected static Padrao[] GRUPO_KD_OBRIGATORIO;
	/**
	 * Group KD's three fields are never given an array: the static block assigns null to each of
	 * them.
	 */
	protected static Padrao[] GRUPO_KD_KD;
	protected static Padrao[] GRUPO_KD_KD_NAO_APLICA;

	/*
	 * GRUPO K1 -  DEDUÇÕES DA NOTA FISCAL
	 */
	protected static Padrao[] GRUPO_K1_OBRIGATORIO;
	protected static Padrao[] GRUPO_K1_DEDUCAO_POR;
	protected static Padrao[] GRUPO_K1_DEDUCAO_POR_NAO_APLICA;
	protected static Padrao[] GRUPO_K1_TIPO_DEDUCAO;
	protected static Padrao[] GRUPO_K1_TIPO_DEDUCAO_NAO_APLICA;
	protected static Padrao[] GRUPO_K1_CPF_CNPJ_REFERENCIA;
	protected static Padrao[] GRUPO_K1_CPF_CNPJ_REFERENCIA_NAO_APLICA;
	protected static Padrao[] GRUPO_K1_NUMERO_NF_REFERENCIA;
	protected static Padrao[] GRUPO_K1_NUMERO_NF_REFERENCIA_NAO_APLICA;
	protected static Padrao[] GRUPO_K1_VALOR_TOTAL_REFERENCIA;
	protected static Padrao[] GRUPO_K1_VALOR_TOTAL_REFERENCIA_NAO_APLICA;
	protected static Padrao[] GRUPO_K1_PERCENTUAL_DEDUZIR;
	protected static Padrao[] GRUPO_K1_PERCENTUAL_DEDUZIR_NAO_APLICA;
	protected static Padrao[] GRUPO_K1_VALOR_DEDUZIR;
	protected static Padrao[] GRUPO_K1_VALOR_DEDUZIR_NAO_APLICA;
	/*
	 * GRUPO KI -  INTERMEDIÁRIO DO SERVIÇO
	 */
	protected static Padrao[] GRUPO_KI_OBRIGATORIO;
	protected static Padrao[] GRUPO_KI_KI;
	protected static Padrao[] GRUPO_KI_KI_NAO_APLICA;
	/*
	 * GRUPO K2 -  DADOS DOS ITENS DE SERVIÇO
	 */
	protected static Padrao[] GRUPO_K2_OBRIGATORIO;
	protected static Padrao[] GRUPO_K2_DESCRICAO;
	/**
	 * The partner of GRUPO_K2_DESCRICAO is named GRUPO_K2_DESCRICAO_SERVICO_NAO_APLICA, unlike the
	 * field-name-plus-_NAO_APLICA form the other pairs use. A search for
	 * GRUPO_K2_DESCRICAO_NAO_APLICA finds nothing.
	 */
	protected static Padrao[] GRUPO_K2_DESCRICAO_SERVICO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_QUANTIDADE;
	protected static Padrao[] GRUPO_K2_QUANTIDADE_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_VALOR_UNITARIO;
	protected static Padrao[] GRUPO_K2_VALOR_UNITARIO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_VALOR_TOTAL;
	protected static Padrao[] GRUPO_K2_VALOR_TOTAL_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_TRIBUTAVEL;
	protected static Padrao[] GRUPO_K2_TRIBUTAVEL_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_VALOR_DEDUZIR;
	protected static Padrao[] GRUPO_K2_VALOR_DEDUZIR_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_VALOR_ISS_RETIDO;
	protected static Padrao[] GRUPO_K2_VALOR_ISS_RETIDO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_CODIGO_MUNICIPIO_PRESTACAO;
	protected static Padrao[] GRUPO_K2_CODIGO_MUNICIPIO_PRESTACAO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO;
	protected static Padrao[] GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO;
	protected static Padrao[] GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_UNIDADE_ITEM_SERVICO;
	protected static Padrao[] GRUPO_K2_UNIDADE_ITEM_SERVICO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO;
	protected static Padrao[] GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_BASE_CALCULO;
	protected static Padrao[] GRUPO_K2_BASE_CALCULO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_VALOR_ISS;
	protected static Padrao[] GRUPO_K2_VALOR_ISS_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_JUSTIFICATIVA_DEDUCAO;
	protected static Padrao[] GRUPO_K2_JUSTIFICATIVA_DEDUCAO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO;
	protected static Padrao[] GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO_NAO_APLICA;
	protected static Padrao[] GRUPO_K2_CODIGO_CNAE;
	protected static Padrao[] GRUPO_K2_CODIGO_CNAE_NAO_APLICA;

	/*
	 * GRUPO L -  CPF / CNPJ TOMADOR DO SERVIÇO
	 */

	protected static Padrao[] GRUPO_L_OBRIGATORIO;
	protected static Padrao[] GRUPO_L_CNPJ;
	protected static Padrao[] GRUPO_L_CNPJ_NAO_APLICA;




    // Declarações dos demais campos, opções de natureza de operação e tributação (valores no bloco static)
    protected static Padrao[] GRUPO_L_INSCRICAO_MUNICIPAL;
    protected static Padrao[] GRUPO_L_INSCRICAO_MUNICIPAL_NAO_APLICA;
    protected static Padrao[] GRUPO_L_SERIE_PRESTACAO;
    protected static Padrao[] GRUPO_L_SERIE_PRESTACAO_NAO_APLICA;
    protected static Padrao[] GRUPO_L_RAZAO_SOCIAL_PRESTADOR;
    protected static Padrao[] GRUPO_L_RAZAO_SOCIAL_PRESTADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_L_DDD_PRESTADOR;
    protected static Padrao[] GRUPO_L_DDD_PRESTADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_L_TELEFONE_PRESTADOR;
    protected static Padrao[] GRUPO_L_TELEFONE_PRESTADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_L_DATA_ADESAO_SN;
    protected static Padrao[] GRUPO_L_DATA_ADESAO_SN_NAO_APLICA;
    protected static Padrao[] GRUPO_L_EMAIL;
    protected static Padrao[] GRUPO_L_EMAIL_NAO_APLICA;
    protected static Padrao[] GRUPO_L_NOME_FANTASIA;
    /**
     * This is the partner of GRUPO_L_NOME_FANTASIA and is spelled
     * GRUPO_L_NOME_FANTAISA_NAO_APLICA; code that refers to it must use that exact spelling.
     */
    protected static Padrao[] GRUPO_L_NOME_FANTAISA_NAO_APLICA;
    protected static Padrao[] GRUPO_L_AEDF;
    protected static Padrao[] GRUPO_L_AEDF_NAO_APLICA;
    protected static Padrao[] GRUPO_L_INSCRICAO_ESTADUAL;
    protected static Padrao[] GRUPO_L_INSCRICAO_ESTADUAL_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_OBRIGATORIO;
    protected static Padrao[] GRUPO_L1_LOGRADOURO;
    protected static Padrao[] GRUPO_L1_LOGRADOURO_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_NUMERO;
    protected static Padrao[] GRUPO_L1_NUMERO_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_COMPLEMENTO;
    protected static Padrao[] GRUPO_L1_COMPLEMENTO_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_BAIRRO;
    protected static Padrao[] GRUPO_L1_BAIRRO_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_CODIGO_MUNICIPIO;
    protected static Padrao[] GRUPO_L1_CODIGO_MUNICIPIO_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_UF;
    protected static Padrao[] GRUPO_L1_UF_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_CEP;
    protected static Padrao[] GRUPO_L1_CEP_NAO_APLICA;
    protected static Padrao[] GRUPO_L1_TIPO_LOGRADOURO;
    protected static Padrao[] GRUPO_L1_TIPO_LOGRADOURO_NAO_APLICA;
    protected static Padrao[] GRUPO_M_OBRIGATORIO;
    protected static Padrao[] GRUPO_M_CPF;
    protected static Padrao[] GRUPO_M_CPF_NAO_APLICA;
    protected static Padrao[] GRUPO_M_CNPJ;
    protected static Padrao[] GRUPO_M_CNPJ_NAO_APLICA;
    protected static Padrao[] GRUPO_M_INSCRICAO_MUNICIPAL;
    protected static Padrao[] GRUPO_M_INSCRICAO_MUNICIPAL_NAO_APLICA;
    protected static Padrao[] GRUPO_M_RAZAO_SOCIAL;
    protected static Padrao[] GRUPO_M_RAZAO_SOCIAL_NAO_APLICA;
    protected static Padrao[] GRUPO_M_NOME_FANTASIA;
    protected static Padrao[] GRUPO_M_NOME_FANTASIA_NAO_APLICA;
    protected static Padrao[] GRUPO_M_INSCRICAO_ESTADUAL;
    protected static Padrao[] GRUPO_M_INSCRICAO_ESTADUAL_NAO_APLICA;
    protected static Padrao[] GRUPO_M_INSCRICAO_MUNICIPAL_SUBSTITUTO;
    protected static Padrao[] GRUPO_M_INSCRICAO_MUNICIPAL_SUBSTITUTO_NAO_APLICA;
    protected static Padrao[] GRUPO_M_SITUACAO_ESPECIAL_TOMADOR;
    protected static Padrao[] GRUPO_M_SITUACAO_ESPECIAL_TOMADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_M_TOMADOR_ESTRANGEIRO;
    protected static Padrao[] GRUPO_M_TOMADOR_ESTRANGEIRO_NAO_APLICA;
    protected static Padrao[] GRUPO_M_TOMADOR_NAO_IDENTIFICADO;
    protected static Padrao[] GRUPO_M_TOMADOR_NAO_IDENTIFICADO_NAO_APLICA;
    protected static Padrao[] GRUPO_N_OBRIGATORIO;
    protected static Padrao[] GRUPO_N_LOGRADOURO_TOMADOR;
    protected static Padrao[] GRUPO_N_LOGRADOURO_TOMADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_N_NUMERO;
    protected static Padrao[] GRUPO_N_NUMERO_NAO_APLICA;
    protected static Padrao[] GRUPO_N_COMPLEMENTO;
    protected static Padrao[] GRUPO_N_COMPLEMENTO_NAO_APLICA;
    protected static Padrao[] GRUPO_N_BAIRRO;
    protected static Padrao[] GRUPO_N_BAIRRO_NAO_APLICA;
    protected static Padrao[] GRUPO_N_CODIGO_MUNICIPIO;
    protected static Padrao[] GRUPO_N_CODIGO_MUNICIPIO_NAO_APLICA;
    protected static Padrao[] GRUPO_N_UF;
    protected static Padrao[] GRUPO_N_UF_NAO_APLICA;
    protected static Padrao[] GRUPO_N_CEP_TOMADOR;
    protected static Padrao[] GRUPO_N_CEP_TOMADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_N_TIPO_LOGRADOURO_TOMADOR;
    protected static Padrao[] GRUPO_N_TIPO_LOGRADOURO_TOMADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_N_TIPO_BAIRRO_TOMADOR;
    protected static Padrao[] GRUPO_N_TIPO_BAIRRO_TOMADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_N_CIDADE_TOMADOR_DESCRICAO;
    protected static Padrao[] GRUPO_N_CIDADE_TOMADOR_DESCRICAO_NAO_APLICA;
    protected static Padrao[] GRUPO_N_PONTO_DE_REFERENCIA;
    protected static Padrao[] GRUPO_N_PONTO_DE_REFERENCIA_NAO_APLICA;
    protected static Padrao[] GRUPO_N_PAIS;
    protected static Padrao[] GRUPO_N_PAIS_NAO_APLICA;
    protected static Padrao[] GRUPO_N_CODIGO_PAIS;
    protected static Padrao[] GRUPO_N_CODIGO_PAIS_NAO_APLICA;
    protected static Padrao[] GRUPO_N_SIGLA_PAIS;
    protected static Padrao[] GRUPO_N_SIGLA_PAIS_NAO_APLICA;
    protected static Padrao[] GRUPO_O_OBRIGATORIO;
    protected static Padrao[] GRUPO_O_TELEFONE;
    protected static Padrao[] GRUPO_O_TELEFONE_NAO_APLICA;
    protected static Padrao[] GRUPO_O_EMAIL;
    protected static Padrao[] GRUPO_O_EMAIL_NAO_APLICA;
    protected static Padrao[] GRUPO_O_DDD_TOMADOR;
    protected static Padrao[] GRUPO_O_DDD_TOMADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_O_DDD_TELEFONE_COMERCIAL;
    protected static Padrao[] GRUPO_O_DDD_TELEFONE_COMERCIAL_NAO_APLICA;
    protected static Padrao[] GRUPO_O_TELEFONE_COMERCIAL;
    protected static Padrao[] GRUPO_O_TELEFONE_COMERCIAL_NAO_APLICA;
    protected static Padrao[] GRUPO_O_DDD_FAX;
    protected static Padrao[] GRUPO_O_DDD_FAX_NAO_APLICA;
    protected static Padrao[] GRUPO_O_TELEFONE_FAX;
    protected static Padrao[] GRUPO_O_TELEFONE_FAX_NAO_APLICA;
    protected static Padrao[] GRUPO_P_OBRIGATORIO;
    protected static Padrao[] GRUPO_P_RAZAO_SOCIAL;
    protected static Padrao[] GRUPO_P_RAZAO_SOCIAL_NAO_APLICA;
    protected static Padrao[] GRUPO_P_CPF;
    protected static Padrao[] GRUPO_P_CPF_NAO_APLICA;
    protected static Padrao[] GRUPO_P_CNPJ;
    protected static Padrao[] GRUPO_P_CNPJ_NAO_APLICA;
    protected static Padrao[] GRUPO_P_INSCRICAO_MUNICIPAL;
    protected static Padrao[] GRUPO_P_INSCRICAO_MUNICIPAL_NAO_APLICA;
    protected static Padrao[] GRUPO_Q_OBRIGATORIO;
    /**
     * Group Q has no group array: the static block assigns null to GRUPO_Q_OBRIGATORIO and gives
     * values only to field arrays.
     */
    protected static Padrao[] GRUPO_Q_CODIGO_OBRA;
    protected static Padrao[] GRUPO_Q_CODIGO_OBRA_NAO_APLICA;
    protected static Padrao[] GRUPO_Q_ART;
    protected static Padrao[] GRUPO_Q_ART_NAO_APLICA;
    protected static Padrao[] GRUPO_Q_ALIQ_DEDUC_CONST_CIVIL;
    protected static Padrao[] GRUPO_Q_ALIQ_DEDUC_CONST_CIVIL_NAO_APLICA;
    protected static Padrao[] GRUPO_Q_SERV_PREST_VIA_PUBLICA;
    protected static Padrao[] GRUPO_Q_SERV_PREST_VIA_PUBLICA_NAO_APLICA;
    protected static Padrao[] GRUPO_Q_TIPO;
    protected static Padrao[] GRUPO_Q_TIPO_NAO_APLICA;
    protected static Padrao[] GRUPO_Y_OBRIGATORIO;
    protected static Padrao[] GRUPO_Y_SEQUENCIAL;
    protected static Padrao[] GRUPO_Y_SEQUENCIAL_NAO_APLICA;
    protected static Padrao[] GRUPO_Y_NUMERO_PARCELA;
    protected static Padrao[] GRUPO_Y_NUMERO_PARCELA_NAO_APLICA;
    protected static Padrao[] GRUPO_Y_DATA_VENCIMENTO;
    protected static Padrao[] GRUPO_Y_DATA_VENCIMENTO_NAO_APLICA;
    protected static Padrao[] GRUPO_Y_VALOR;
    protected static Padrao[] GRUPO_Y_VALOR_NAO_APLICA;
    protected static Padrao[] GRUPO_Z_OBRIGATORIO;
    protected static Padrao[] GRUPO_Z_LIVRE;
    protected static Padrao[] GRUPO_Z_LIVRE_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_OBRIGATORIO;
    protected static Padrao[] GRUPO_CANCELAMENTO_IDENTIFICADOR;
    protected static Padrao[] GRUPO_CANCELAMENTO_IDENTIFICADOR_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_CODIGO_MUNICIPIO;
    protected static Padrao[] GRUPO_CANCELAMENTO_CODIGO_MUNICIPIO_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_CANCELAMENTO;
    protected static Padrao[] GRUPO_CANCELAMENTO_CANCELAMENTO_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_CNPJ;
    protected static Padrao[] GRUPO_CANCELAMENTO_CNPJ_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_CHAVE_RPS;
    protected static Padrao[] GRUPO_CANCELAMENTO_CHAVE_RPS_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_NUMERO_NFSE;
    protected static Padrao[] GRUPO_CANCELAMENTO_NUMERO_NFSE_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_PROTOCOLO_RECEBIMENTO;
    protected static Padrao[] GRUPO_CANCELAMENTO_PROTOCOLO_RECEBIMENTO_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_MOTIVO;
    protected static Padrao[] GRUPO_CANCELAMENTO_MOTIVO_NAO_APLICA;
    protected static Padrao[] GRUPO_CANCELAMENTO_CODIGO_MOTIVO;
    protected static Padrao[] GRUPO_CANCELAMENTO_CODIGO_MOTIVO_NAO_APLICA;
    protected static Padrao[] GRUPO_IDENTIFICADOR_OBRIGATORIO;
    protected static Padrao[] GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO;
    protected static Padrao[] GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO_NAO_APLICA;
    protected static Padrao[] GRUPO_IMPRESSAO_A_OBRIGATORIO;
    protected static Padrao[] GRUPO_IMPRESSAO_A_CNPJ;
    protected static Padrao[] GRUPO_IMPRESSAO_A_CNPJ_NAO_APLICA;
    protected static Padrao[] GRUPO_IMPRESSAO_I_OBRIGATORIO;
    protected static Padrao[] GRUPO_IMPRESSAO_I_CHAVE;
    protected static Padrao[] GRUPO_IMPRESSAO_I_CHAVE_NAO_APLICA;
    protected static Padrao[] GRUPO_IMPRESSAO_I_VIAS;
    protected static Padrao[] GRUPO_IMPRESSAO_I_VIAS_NAO_APLICA;
    protected static Padrao[] GRUPO_IMPRESSAO_I_USUARIO;
    protected static Padrao[] GRUPO_IMPRESSAO_I_USUARIO_NAO_APLICA;
    protected static Padrao[] GRUPO_RPS_OBRIGATORIO;
    protected static Padrao[] GRUPO_RPS_RPS;
    protected static Padrao[] GRUPO_RPS_RPS_NAO_APLICA;
    /**
     * The option arrays from here to the end are declared singly, without _NAO_APLICA partners.
     * Each names the constants that carry one natureza de operação option.
     */
    protected static Padrao[] NATUREZA_OPERACAO_TRIBUTACAO_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_TRIBUTACAO_FORA_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_ISENCAO;
    protected static Padrao[] NATUREZA_OPERACAO_IMUNE;
    protected static Padrao[] NATUREZA_OPERACAO_EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL;
    protected static Padrao[] NATUREZA_OPERACAO_EXIGIBILIDADE_PROCEDIMENTO_ADMINISTRATIVO;
    protected static Padrao[] NATUREZA_OPERACAO_EXIGIVEL;
    protected static Padrao[] NATUREZA_OPERACAO_NAO_INCIDENTE;
    protected static Padrao[] NATUREZA_OPERACAO_EXPORTACAO;
    protected static Padrao[] NATUREZA_OPERACAO_SEM_DEDUCAO;
    protected static Padrao[] NATUREZA_OPERACAO_COM_DEDUCAO_MATERIAL;
    protected static Padrao[] NATUREZA_OPERACAO_DEVOLUCAO_SIMPLES_REMESSA;
    protected static Padrao[] NATUREZA_OPERACAO_INTERMEDIACAO;
    protected static Padrao[] NATUREZA_OPERACAO_ISS_FIXO;
    protected static Padrao[] NATUREZA_OPERACAO_ISS_RETIDO_PELO_TOMADOR_INTERMEDIARIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMUNE_ISENTA_OU_TRIBUTADA;
    protected static Padrao[] NATUREZA_OPERACAO_MEI_SIMPLES_NACIONAL;
    protected static Padrao[] NATUREZA_OPERACAO_ESCRITORIO_COMTABIL_SIMPLES_NACIONAL;
    protected static Padrao[] NATUREZA_OPERACAO_ISS_RETIDO_PELO_TOMADOR_SIMPLES_NACIONAL;
    protected static Padrao[] NATUREZA_OPERACAO_NAO_TRIBUTAVEL_NO_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_NAO_TRIBUTAVEL_FORA_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMUNE_ISENTA_NAO_TRIBUTADA_SIMPLES_NACIONAL;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_DEVIDO_NO_MUNICIPIO_OBRIGACAO_RETENCAO_NO_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_DEVIDO_NO_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_NO_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_PELO_REGIME_UNICO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_DEVIDO_MUNICIPIO_COM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_DEVIDO_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_DEVIDO_FORA_MUNICIPIO_COM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_DEVIDO_FORA_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_REGIME_UNICO_ARRECADACAO_SIMPLES_NACIONAL_FORA;
    protected static Padrao[] NATUREZA_OPERACAO_NAO_TRIBUTAVEL_SERVICO_EXTERIOR;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_REGIME_UNICO_ARRECADACAO_SIMPLES_NACIONAL_EXTERIOR;
    protected static Padrao[] NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_POR_GUIA_SEM_ESCRITURACAO;
    /**
     * The tributação option arrays also stand alone, without _NAO_APLICA partners, and are the
     * last fields the static block assigns.
     */
    protected static Padrao[] TRIBUTACAO_ISENTA_ISS;
    protected static Padrao[] TRIBUTACAO_NAO_INCIDENCIA_MUNICIPIO;
    protected static Padrao[] TRIBUTACAO_IMUNE;
    protected static Padrao[] TRIBUTACAO_EXIGIBILIDADE_SUSP_DEC_J_PROC_A;
    protected static Padrao[] TRIBUTACAO_NAO_TRIBUTAVEL;
    protected static Padrao[] TRIBUTACAO_TRIBUTAVEL;
    protected static Padrao[] TRIBUTACAO_TRIBUTAVEL_FIXO;
    protected static Padrao[] TRIBUTACAO_TTRIBUTAVEL_SN;
    protected static Padrao[] TRIBUTACAO_MICROEMPREENDEDOR_INDIVIDUAL;
    protected static Padrao[] TRIBUTACAO_CANCELADA;
    protected static Padrao[] TRIBUTACAO_RETIRADA;
    protected static Padrao[] TRIBUTACAO_MUNICIPIO;
    protected static Padrao[] TRIBUTACAO_FORA_MUNICIPIO;
    protected static Padrao[] TRIBUTACAO_ISS_SUSPENSO_DECISAO_JUDICIAL;
    protected static Padrao[] TRIBUTACAO_ESTIMADO;
    protected static Padrao[] TRIBUTACAO_ISENCAO_PARCIAL;
    protected static Padrao[] TRIBUTACAO_SUBSTITUICAO_TRIBUTARIA;

	static {
		GRUPO_J_CODIGO_MUNICIPIO_NAO_APLICA = new Padrao[]{ PRODAM , E_CAUCAIA , E_GOVERNE , PREFEITURA_MODERNA , NOTA_CONTROL ,
			FLORIANOPOLIS, INDAIATUBA_OFFLINE, GENERATIVA_OFFLINE, IPM, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, SIAPPA, FGMAISS_OFFLINE, E_E_L, CECAM};
		GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO = new Padrao[]{ DSF };
		GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, IPM, PRODAM, SIMPLISS, E_CAUCAIA,
		PREFEITURA_MODERNA, ASSESSOR_PUBLICO, GENERATIVA_OFFLINE, MEMORY, E_GOVERNE, INDAIATUBA_OFFLINE, ARISS, NOTA_CONTROL, SIL_TECNOLOGIA, BRASILIA,
		SIMPLES_TEC, INFINITY, FIORILLI, SIL_TECNOLOGIA_OFFLINE, FLORIANOPOLIS, BARUERI_OFFLINE, BETHA, ISSE, PORTAL_PUBLICO, TINUS, SIGISS, GIAP, PRESCON,
		SIAPPA, FGMAISS_OFFLINE, E_E_L, CECAM  };
		GRUPO_J_TRIBUTACAO = new Padrao[]{ SIL_TECNOLOGIA, DSF, BETHA,  NOTA_CONTROL,  IPM, PRODAM, E_GOVERNE, GENERATIVA_OFFLINE, 
			E_CAUCAIA, ARISS,  NOTA_CONTROL,  FLORIANOPOLIS, ASSESSOR_PUBLICO, BRASILIA, INDAIATUBA_OFFLINE, ISSE, SIGISS };
		GRUPO_J_TRIBUTACAO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, GIAP, PREFEITURA_MODERNA, FIORILLI, TINUS,
			MEMORY, BARUERI_OFFLINE, INFINITY, SIL_TECNOLOGIA_OFFLINE, SIMPLES_TEC, SIAPPA, PRESCON, PORTAL_PUBLICO, FGMAISS_OFFLINE, E_E_L, CECAM };
		GRUPO_J_CODIGO_CFPS = new Padrao[]{ SIL_TECNOLOGIA, BRASILIA, SIL_TECNOLOGIA_OFFLINE, FLORIANOPOLIS };
		GRUPO_J_CODIGO_CFPS_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, FIORILLI, IPM, PRODAM, SIMPLISS, PREFEITURA_MODERNA,
			ASSESSOR_PUBLICO, MEMORY, E_CAUCAIA, E_GOVERNE, INFINITY, NOTA_CONTROL, GIAP, GENERATIVA_OFFLINE, BETHA, SIMPLES_TEC, SIAPPA, PRESCON, INDAIATUBA_OFFLINE, 
			BARUERI_OFFLINE, ISSE, PORTAL_PUBLICO, TINUS, SIGISS, ARISS, FGMAISS_OFFLINE, E_E_L, CECAM };
		GRUPO_J_TIPO_LANCAMENTO = new Padrao[]{ GEISSWEB_OFFLINE };
		GRUPO_J_TIPO_LANCAMENTO_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, FIORILLI, INDAIATUBA_OFFLINE, 
			IPM, PRODAM, SIMPLISS, PREFEITURA_MODERNA, SIMPLES_TEC, ASSESSOR_PUBLICO, GENERATIVA_OFFLINE, MEMORY, E_GOVERNE, E_CAUCAIA, GIAP, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, 
			SIAPPA, ARISS, INFINITY, BETHA, ISSE, NOTA_CONTROL, PRESCON, BARUERI_OFFLINE, BRASILIA, PORTAL_PUBLICO, TINUS, SIGISS, FLORIANOPOLIS, FGMAISS_OFFLINE, E_E_L, CECAM};
		// Null by explicit assignment, like GRUPO_J_RESPONSAVEL_RETENCAO and
		// GRUPO_J_NUMERO_PROCESSO below. Each of the three has a filled _NAO_APLICA partner, so
		// only the exclusion side of these pairs names any constant.
		GRUPO_J_SERVICO_EXPORTACAO = null; 	
		GRUPO_J_SERVICO_EXPORTACAO_NAO_APLICA = new Padrao[]{ MEMORY, INDAIATUBA_OFFLINE, INFINITY, GENERATIVA_OFFLINE, PRESCON, SIMPLES_TEC, SIAPPA, 
			BRASILIA, FGMAISS_OFFLINE, E_E_L, CECAM};
		GRUPO_J_RESPONSAVEL_RETENCAO = null; 	
		GRUPO_J_RESPONSAVEL_RETENCAO_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA, FIORILLI, E_GOVERNE, BARUERI_OFFLINE, ASSESSOR_PUBLICO, FLORIANOPOLIS, 
			SIGISS, INDAIATUBA_OFFLINE, MEMORY, SIMPLES_TEC, GOIANIA, BETHA, E_CAUCAIA, BARUERI_OFFLINE, GENERATIVA_OFFLINE, NOTA_CONTROL, INFINITY, SIL_TECNOLOGIA, SIAPPA, INDAIATUBA_OFFLINE, GIAP, SIL_TECNOLOGIA_OFFLINE, 
			ARISS, PORTAL_PUBLICO, PRESCON, FGMAISS_OFFLINE, BRASILIA, E_E_L, CECAM};
		GRUPO_J_CODIGO_PAIS = new Padrao[]{ PRESCON };
		GRUPO_J_CODIGO_PAIS_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA, FIORILLI, INDAIATUBA_OFFLINE, E_CAUCAIA, FLORIANOPOLIS,
			BETHA, ASSESSOR_PUBLICO, INFINITY, E_GOVERNE, GENERATIVA_OFFLINE, TINUS, SIL_TECNOLOGIA_OFFLINE, SIMPLES_TEC, MEMORY, SIAPPA, BRASILIA, FGMAISS_OFFLINE,
			ARISS, GIAP, E_E_L};
		GRUPO_J_EXIGIBILIDADE_ISS = new Padrao[]{ ABRASF_2, ISSE, PRESCON };
		GRUPO_J_EXIGIBILIDADE_ISS_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA, FIORILLI, SIL_TECNOLOGIA_OFFLINE, E_CAUCAIA, ARISS,
			 ASSESSOR_PUBLICO, INFINITY, E_GOVERNE, GENERATIVA_OFFLINE, SIMPLES_TEC, GOIANIA, BRASILIA, INDAIATUBA_OFFLINE, FLORIANOPOLIS, TINUS, BARUERI_OFFLINE,
			SIAPPA, BETHA, NOTA_CONTROL, MEMORY, GIAP, SIL_TECNOLOGIA, SIGISS, PORTAL_PUBLICO, FGMAISS_OFFLINE, E_E_L, CECAM };
		GRUPO_J_MUNICIPIO_INCIDENCIA = new Padrao[]{ SIGISS, BRASILIA, GOVDIGITAL_OFFLINE, E_E_L};
		GRUPO_J_MUNICIPIO_INCIDENCIA_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA, FIORILLI, FLORIANOPOLIS, ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE,
			E_CAUCAIA, E_GOVERNE, GOIANIA, INFINITY, GIAP, BETHA, SIL_TECNOLOGIA_OFFLINE, NOTA_CONTROL, SIL_TECNOLOGIA, SIMPLES_TEC, ARISS, GENERATIVA_OFFLINE, MEMORY, 
			PRESCON, PORTAL_PUBLICO, BARUERI_OFFLINE, SIAPPA, FGMAISS_OFFLINE, CECAM };
		GRUPO_J_NUMERO_PROCESSO = null; 	
		GRUPO_J_NUMERO_PROCESSO_NAO_APLICA = new Padrao[] { PREFEITURA_MODERNA, FIORILLI, SIMPLES_TEC, ASSESSOR_PUBLICO, FLORIANOPOLIS, 
			INDAIATUBA_OFFLINE, MEMORY, E_CAUCAIA, GIAP, SIL_TECNOLOGIA_OFFLINE, BRASILIA, E_GOVERNE, INFINITY, NOTA_CONTROL, GENERATIVA_OFFLINE, SIL_TECNOLOGIA, ARISS, BETHA, 
			BARUERI_OFFLINE, PORTAL_PUBLICO, SIAPPA, SIGISS, PRESCON, FGMAISS_OFFLINE, E_E_L, CECAM};

		// FLORIANOPOLIS is absent from group J1's own arrays. Every filled J1 field array below is
		// exactly BARUERI and PRESCON. GOVERNA is in the group array and in five of the seven
		// _NAO_APLICA arrays; the two for municipality code and UF are null. BARUERI is in each J1
		// field array but not in GRUPO_J1_OBRIGATORIO.
		GRUPO_J1_OBRIGATORIO = new Padrao[]{ PRESCON, CECAM, GOVERNA };
		GRUPO_J1_LOGRADOURO = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_LOGRADOURO_NAO_APLICA = new Padrao[]{ GOVERNA };
		GRUPO_J1_NUMERO = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_NUMERO_NAO_APLICA = new Padrao[]{ GOVERNA };
		GRUPO_J1_COMPLEMENTO = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_COMPLEMENTO_NAO_APLICA = new Padrao[]{ GOVERNA };
		GRUPO_J1_BAIRRO = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_BAIRRO_NAO_APLICA = new Padrao[]{ GOVERNA };
		GRUPO_J1_CODIGO_MUNICIPIO = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_CODIGO_MUNICIPIO_NAO_APLICA = null;
		GRUPO_J1_UF = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_UF_NAO_APLICA = null;
		GRUPO_J1_CEP = new Padrao[]{ BARUERI, PRESCON };
		GRUPO_J1_CEP_NAO_APLICA = new Padrao[]{ GOVERNA };

		// This array lists 25 constants. THEMA, CECAM and PORTAL_FACIL, for example, are outside
		// it, even though each appears in several GRUPO_K field arrays below.
		GRUPO_K_OBRIGATORIO = new Padrao[]{ DSF, ABRASF , ABRASF_PONTA_GROSSA , IPM , PRODAM , SIMPLISS , ABRASF_2, FIORILLI ,
				ASSESSOR_PUBLICO, BRASILIA, SIMPLES_TEC, E_GOVERNE, NOTA_CONTROL, SIL_TECNOLOGIA, ARISS, BETHA, ISSE, TINUS, MEMORY, INFINITY, EQUIPLANO, 
				GENERATIVA_OFFLINE, SIAPPA, FGMAISS_OFFLINE, GOVERNA }; 	
		// ASSESSOR_PUBLICO, NOTA_CONTROL, DSF and SIL_TECNOLOGIA are in GRUPO_K_OBRIGATORIO but
		// absent from this array. All four are named in the _NAO_APLICA array on the next line,
		// together with GOVDIGITAL_OFFLINE.
		GRUPO_K_VALOR_SERVICOS = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS, IPM, PREFEITURA_MODERNA, FLORIANOPOLIS, 
				E_CAUCAIA, FIORILLI, INFINITY, E_GOVERNE, SIAPPA, BRASILIA, SIMPLES_TEC, GOIANIA, GENERATIVA_OFFLINE, ARISS, BETHA, ISSE, MEMORY, SIL_TECNOLOGIA_OFFLINE, 
				PORTAL_PUBLICO, TINUS, EQUIPLANO, INDAIATUBA_OFFLINE, GIAP, BARUERI_OFFLINE, SIGISS, PRESCON, FGMAISS_OFFLINE, E_E_L, P_PUBLICO_OFFLINE, CECAM, PORTAL_FACIL };
		GRUPO_K_VALOR_SERVICOS_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO, NOTA_CONTROL, DSF, SIL_TECNOLOGIA, GOVDIGITAL_OFFLINE };
		GRUPO_K_VALOR_DEDUCOES = new Padrao[]{ ABRASF_2, ASSESSOR_PUBLICO, GOIANIA, ARISS, ISSE, PORTAL_PUBLICO, PRESCON, P_PUBLICO_OFFLINE,
				PORTAL_FACIL, CECAM };
		GRUPO_K_VALOR_DEDUCOES_NAO_APLICA = new Padrao[]{ DSF, IPM , FIORILLI , NOTA_CONTROL , SIGISS, EQUIPLANO, BARUERI_OFFLINE, FLORIANOPOLIS };
		// The PIS, COFINS, INSS, IR and CSLL value arrays all contain DSF, THEMA, NOTA_CONTROL,
		// SIL_TECNOLOGIA, ARISS, PRESCON, P_PUBLICO_OFFLINE and PORTAL_FACIL. BRASILIA is added
		// for PIS and COFINS only.
		GRUPO_K_VALOR_PIS = new Padrao[]{ DSF, THEMA, NOTA_CONTROL, ARISS, SIL_TECNOLOGIA, BRASILIA, PRESCON, P_PUBLICO_OFFLINE,
				PORTAL_FACIL };
		GRUPO_K_VALOR_PIS_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE, E_CAUCAIA, SIAPPA, GENERATIVA_OFFLINE,
				E_GOVERNE, FLORIANOPOLIS };
		GRUPO_K_VALOR_COFINS = new Padrao[]{ DSF, THEMA, BRASILIA, NOTA_CONTROL, SIL_TECNOLOGIA, ARISS, PRESCON, P_PUBLICO_OFFLINE,
				PORTAL_FACIL };
		GRUPO_K_VALOR_COFINS_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE, E_CAUCAIA,  SIAPPA, GENERATIVA_OFFLINE, E_GOVERNE, FLORIANOPOLIS,
				CECAM };
		GRUPO_K_VALOR_INSS = new Padrao[]{ DSF, THEMA, NOTA_CONTROL, SIL_TECNOLOGIA, ARISS, PRESCON, P_PUBLICO_OFFLINE, PORTAL_FACIL };
		// BRASILIA is in the _NAO_APLICA arrays for INSS, IR and CSLL, matching its absence from
		// those three field arrays and its presence in the PIS and COFINS ones.
		GRUPO_K_VALOR_INSS_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE, E_CAUCAIA, E_GOVERNE, SIAPPA, BARUERI_OFFLINE, BRASILIA,
				GENERATIVA_OFFLINE, FLORIANOPOLIS, CECAM };
		GRUPO_K_VALOR_IR = new Padrao[]{ DSF, THEMA, NOTA_CONTROL, SIL_TECNOLOGIA, ARISS, PRESCON, P_PUBLICO_OFFLINE, PORTAL_FACIL };
		GRUPO_K_VALOR_IR_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE, E_CAUCAIA, SIAPPA, GENERATIVA_OFFLINE, E_GOVERNE, BRASILIA, FLORIANOPOLIS,
				CECAM };
		GRUPO_K_VALOR_CSLL = new Padrao[]{ DSF, THEMA, NOTA_CONTROL, SIL_TECNOLOGIA, ARISS, PRESCON, P_PUBLICO_OFFLINE, PORTAL_FACIL };
		GRUPO_K_VALOR_CSLL_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE, E_CAUCAIA, SIAPPA, GENERATIVA_OFFLINE, E_GOVERNE,
				BRASILIA, FLORIANOPOLIS };
		GRUPO_K_ISS_RETIDO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS , DSF, PREFEITURA_MODERNA, E_CAUCAIA, FIORILLI, ASSESSOR_PUBLICO,
				SIGISS, GENERATIVA_OFFLINE, MEMORY, NOTA_CONTROL, GIAP, SIL_TECNOLOGIA_OFFLINE, ISSE, SIL_TECNOLOGIA, TINUS, SIGISS, EQUIPLANO, INFINITY, PRESCON,
				FGMAISS_OFFLINE, E_E_L, P_PUBLICO_OFFLINE, PORTAL_FACIL, CECAM };
		// BRASILIA, SIMPLES_TEC and BETHA are in GRUPO_K_OBRIGATORIO and are named here rather
		// than in GRUPO_K_ISS_RETIDO.
		GRUPO_K_ISS_RETIDO_NAO_APLICA = new Padrao[]{ IPM, E_GOVERNE, INDAIATUBA_OFFLINE, BARUERI_OFFLINE, GOIANIA,
				ARISS, BRASILIA, SIMPLES_TEC, SIAPPA, BETHA, FLORIANOPOLIS };
		GRUPO_K_VALOR_ISS = new Padrao[]{ PRESCON, FLORIANOPOLIS, PREFEITURA_MODERNA, THEMA, INDAIATUBA_OFFLINE, GENERATIVA_OFFLINE, BRASILIA,
				SIMPLES_TEC, MEMORY , E_CAUCAIA, ABRASF_2, ASSESSOR_PUBLICO, PORTAL_PUBLICO, FIORILLI, INFINITY, FGMAISS_OFFLINE, P_PUBLICO_OFFLINE, PORTAL_FACIL, CECAM };
		GRUPO_K_VALOR_ISS_NAO_APLICA = new Padrao[]{ DSF, IPM, PRODAM, E_GOVERNE, GOIANIA, NOTA_CONTROL, SIAPPA, SIL_TECNOLOGIA, ARISS,
				BARUERI_OFFLINE, SIGISS, GIAP };
		GRUPO_K_VALOR_ISS_RETIDO = new Padrao[]{ THEMA, ASSESSOR_PUBLICO, PORTAL_PUBLICO, BRASILIA, GENERATIVA_OFFLINE,
				FGMAISS_OFFLINE, PORTAL_FACIL };
		GRUPO_K_VALOR_ISS_RETIDO_NAO_APLICA = new Padrao[]{ DSF, PRODAM, GIAP, PREFEITURA_MODERNA, IPM, SIL_TECNOLOGIA_OFFLINE,
				ABRASF_2, MEMORY, EQUIPLANO, INDAIATUBA_OFFLINE, BARUERI_OFFLINE, FIORILLI, SIAPPA, E_CAUCAIA, E_GOVERNE, GOIANIA, NOTA_CONTROL, ISSE, INFINITY, PRESCON,
				SIL_TECNOLOGIA, ARISS, FLORIANOPOLIS };
		// THEMA is the single constant for this field, while the _NAO_APLICA array that follows
		// names 24.
		GRUPO_K_OUTRAS_RETENCOES = new Padrao[]{ THEMA };
		GRUPO_K_OUTRAS_RETENCOES_NAO_APLICA = new Padrao[]{ DSF, PRODAM, GIAP, PREFEITURA_MODERNA, IPM, SIL_TECNOLOGIA_OFFLINE, EQUIPLANO,
				BARUERI_OFFLINE, INDAIATUBA_OFFLINE, SIGISS, E_CAUCAIA, GENERATIVA_OFFLINE, ABRASF_2, FIORILLI, ASSESSOR_PUBLICO, E_GOVERNE, GOIANIA, SIL_TECNOLOGIA,
				ARISS, NOTA_CONTROL, PRESCON, SIAPPA, FLORIANOPOLIS, FGMAISS_OFFLINE };
		GRUPO_K_BASE_CALCULO = new Padrao[]{ PREFEITURA_MODERNA, ABRASF_2, THEMA, GOIANIA, E_CAUCAIA, PORTAL_PUBLICO,
				TINUS, SIGISS, FLORIANOPOLIS, INFINITY, PORTAL_FACIL };
		GRUPO_K_BASE_CALCULO_NAO_APLICA = new Padrao[]{ DSF, IPM, PRODAM, GIAP, ASSESSOR_PUBLICO, INDAIATUBA_OFFLINE, MEMORY,
				E_GOVERNE, NOTA_CONTROL, SIAPPA, SIMPLES_TEC, SIL_TECNOLOGIA, ARISS, BRASILIA, BARUERI_OFFLINE, EQUIPLANO, PRESCON, FGMAISS_OFFLINE, E_E_L };
		// GOVERNA is in this array and in GRUPO_K_OBRIGATORIO, but in no other GRUPO_K field
		// array.
		GRUPO_K_ALIQUOTA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS , E_CAUCAIA, PREFEITURA_MODERNA,
				DSF, SIMPLES_TEC, BRASILIA, INDAIATUBA_OFFLINE, GIAP, ASSESSOR_PUBLICO, MEMORY, TINUS, E_GOVERNE, GOIANIA, ARISS, ISSE, PORTAL_PUBLICO,
				SIL_TECNOLOGIA_OFFLINE, GOVERNA, PORTAL_FACIL };
		GRUPO_K_ALIQUOTA_NAO_APLICA = new Padrao[]{ FLORIANOPOLIS, FIORILLI, NOTA_CONTROL, IPM, SIL_TECNOLOGIA, EQUIPLANO,
				PRESCON, BARUERI_OFFLINE, FGMAISS_OFFLINE, E_E_L };
		GRUPO_K_VALOR_LIQUIDO_NFSE = new Padrao[]{ ABRASF_2, E_CAUCAIA, BRASILIA, THEMA, ARISS, EQUIPLANO, PORTAL_FACIL };
		GRUPO_K_VALOR_LIQUIDO_NFSE_NAO_APLICA = new Padrao[]{ DSF, IPM, PRODAM, PREFEITURA_MODERNA, FIORILLI, ASSESSOR_PUBLICO, E_GOVERNE,
				INDAIATUBA_OFFLINE, SIGISS, NOTA_CONTROL, MEMORY, PRESCON, GIAP, SIL_TECNOLOGIA, SIL_TECNOLOGIA_OFFLINE, SIAPPA, SIMPLES_TEC, GENERATIVA_OFFLINE,
				PORTAL_PUBLICO, BARUERI_OFFLINE, FLORIANOPOLIS, FGMAISS_OFFLINE };
		// FIORILLI, THEMA and PORTAL_FACIL are in both discount arrays. PRESCON is in this one
		// only and is named in GRUPO_K_DESCONTO_CONDICIONADO_NAO_APLICA.
		GRUPO_K_DESCONTO_INCONDICIONADO = new Padrao[]{ THEMA, FIORILLI, PRESCON, PORTAL_FACIL };
		GRUPO_K_DESCONTO_INCONDICIONADO_NAO_APLICA = new Padrao[]{ SIL_TECNOLOGIA_OFFLINE, BRASILIA,  PREFEITURA_MODERNA, ABRASF_2, ASSESSOR_PUBLICO, 
				GOIANIA, PRODAM, FLORIANOPOLIS, DSF, GENERATIVA_OFFLINE, GIAP, EQUIPLANO, SIGISS, INDAIATUBA_OFFLINE, E_GOVERNE, BARUERI_OFFLINE, NOTA_CONTROL, IPM,
				SIL_TECNOLOGIA, SIAPPA, ARISS, PORTAL_PUBLICO, E_E_L };
		GRUPO_K_DESCONTO_CONDICIONADO = new Padrao[]{ THEMA, FIORILLI, PORTAL_FACIL };
		GRUPO_K_DESCONTO_CONDICIONADO_NAO_APLICA = new Padrao[]{ ABRASF_2, PRODAM, PREFEITURA_MODERNA, ASSESSOR_PUBLICO, E_CAUCAIA,
				INDAIATUBA_OFFLINE, E_GOVERNE, GENERATIVA_OFFLINE, GOIANIA, EQUIPLANO, NOTA_CONTROL, DSF, FLORIANOPOLIS, BRASILIA, SIGISS, ARISS, SIL_TECNOLOGIA_OFFLINE, 
				PRESCON, SIL_TECNOLOGIA, GIAP, BARUERI_OFFLINE, PORTAL_PUBLICO, SIAPPA, FGMAISS_OFFLINE, E_E_L };
		// The PIS and COFINS rate arrays hold BRASILIA and DSF, and the INSS, IR and CSLL rate
		// arrays hold DSF alone.
		GRUPO_K_ALIQUOTA_PIS = new Padrao[]{ BRASILIA, DSF };
		GRUPO_K_ALIQUOTA_PIS_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, PRODAM, SIMPLISS, BETHA, ISSE, FLORIANOPOLIS,
				INDAIATUBA_OFFLINE, GOIANIA, GIAP, GENERATIVA_OFFLINE, PREFEITURA_MODERNA, PRESCON, BARUERI_OFFLINE, MEMORY, ABRASF_2, SIMPLES_TEC, ASSESSOR_PUBLICO, 
				E_CAUCAIA, E_GOVERNE, ARISS, NOTA_CONTROL, SIGISS, PORTAL_PUBLICO, IPM, SIAPPA, SIL_TECNOLOGIA, E_E_L, PORTAL_FACIL };
		GRUPO_K_ALIQUOTA_COFINS = new Padrao[]{ BRASILIA, DSF };
		GRUPO_K_ALIQUOTA_COFINS_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS,
				PREFEITURA_MODERNA, BARUERI_OFFLINE, GENERATIVA_OFFLINE, IPM, SIL_TECNOLOGIA_OFFLINE, ASSESSOR_PUBLICO, E_GOVERNE, INDAIATUBA_OFFLINE, GIAP, 
				NOTA_CONTROL, MEMORY, PRESCON, SIL_TECNOLOGIA, SIMPLES_TEC, GOIANIA, E_CAUCAIA, ARISS, SIGISS, BETHA, ISSE, PORTAL_PUBLICO, SIAPPA, 
				FLORIANOPOLIS, E_E_L, PORTAL_FACIL };
		GRUPO_K_ALIQUOTA_INSS = new Padrao[]{ DSF };
		GRUPO_K_ALIQUOTA_INSS_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, PRESCON, ARISS,
				SIL_TECNOLOGIA_OFFLINE, SIMPLISS, BARUERI_OFFLINE, PREFEITURA_MODERNA, SIGISS, GOIANIA, IPM, INDAIATUBA_OFFLINE, GIAP, 
				E_CAUCAIA, BRASILIA, GENERATIVA_OFFLINE, FLORIANOPOLIS, ISSE, ASSESSOR_PUBLICO, PORTAL_PUBLICO, SIMPLES_TEC, SIAPPA, 
				BETHA, NOTA_CONTROL, E_GOVERNE, MEMORY, SIL_TECNOLOGIA, E_E_L, PORTAL_FACIL };				
		GRUPO_K_ALIQUOTA_IR = new Padrao[]{ DSF };
		GRUPO_K_ALIQUOTA_IR_NAO_APLICA =  new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, 
				BARUERI_OFFLINE, PRODAM, SIMPLISS, MEMORY, GOIANIA, SIL_TECNOLOGIA_OFFLINE, ARISS, PREFEITURA_MODERNA, 
				IPM, ISSE, GENERATIVA_OFFLINE, FLORIANOPOLIS, BETHA, INDAIATUBA_OFFLINE, BRASILIA, E_CAUCAIA, PRESCON, 
				E_GOVERNE, GIAP, NOTA_CONTROL, SIGISS, SIL_TECNOLOGIA, SIMPLES_TEC, SIAPPA, PORTAL_PUBLICO, E_E_L, PORTAL_FACIL };
		GRUPO_K_ALIQUOTA_CSLL = new Padrao[]{ DSF };
		GRUPO_K_ALIQUOTA_CSLL_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, 
				PRODAM, SIMPLISS, PREFEITURA_MODERNA, IPM, SIL_TECNOLOGIA_OFFLINE, SIGISS, INDAIATUBA_OFFLINE, ASSESSOR_PUBLICO, 
				GENERATIVA_OFFLINE, MEMORY, E_GOVERNE, GOIANIA, E_CAUCAIA, BARUERI_OFFLINE, FLORIANOPOLIS, GIAP,
				NOTA_CONTROL, ARISS, SIL_TECNOLOGIA, ISSE, BETHA, PRESCON, SIMPLES_TEC, SIAPPA, PORTAL_PUBLICO, E_E_L, PORTAL_FACIL };
		// The field array is null while its partner is filled. GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO,
		// GRUPO_K_ALIQUOTA_SNIP and GRUPO_K_VALOR_DEDUCAO_BASE_INSS below follow the same pattern.
		GRUPO_K_JUSTIFICATIVA_DEDUCAO = null;
		GRUPO_K_JUSTIFICATIVA_DEDUCAO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIL_TECNOLOGIA_OFFLINE, 
				ABRASF_2, PRODAM, E_CAUCAIA, BARUERI_OFFLINE, IPM, SIMPLISS, PREFEITURA_MODERNA, DSF, INFINITY, FIORILLI, E_CAUCAIA, FLORIANOPOLIS,
				GIAP, INDAIATUBA_OFFLINE, BETHA, SIMPLES_TEC, ASSESSOR_PUBLICO, BRASILIA, MEMORY, E_GOVERNE, GOIANIA, ARISS, NOTA_CONTROL, ISSE, 
				SIL_TECNOLOGIA, EQUIPLANO, SIAPPA, PRESCON, FGMAISS_OFFLINE, SIGISS, E_E_L, PORTAL_FACIL };
		GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO = null;
		GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, 
				PRODAM, SIMPLISS, PREFEITURA_MODERNA, INDAIATUBA_OFFLINE, FIORILLI, FLORIANOPOLIS, ISSE, BARUERI_OFFLINE, 
				ASSESSOR_PUBLICO, INFINITY, MEMORY, SIL_TECNOLOGIA_OFFLINE, E_GOVERNE, IPM, GOIANIA, E_CAUCAIA, NOTA_CONTROL, 
				DSF, SIL_TECNOLOGIA, ARISS, GENERATIVA_OFFLINE, BRASILIA, PORTAL_PUBLICO, BETHA, EQUIPLANO, PRESCON, 
				FGMAISS_OFFLINE, SIMPLES_TEC, SIAPPA, GIAP, E_E_L, PORTAL_FACIL };
		GRUPO_K_ALIQUOTA_SNIP = null;
		GRUPO_K_ALIQUOTA_SNIP_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, 
				PRODAM, SIMPLISS, PREFEITURA_MODERNA, DSF, FIORILLI, INFINITY, BARUERI_OFFLINE, IPM, ASSESSOR_PUBLICO, 
				BRASILIA, MEMORY, E_CAUCAIA, INDAIATUBA_OFFLINE, SIL_TECNOLOGIA_OFFLINE, E_GOVERNE, GOIANIA, EQUIPLANO, NOTA_CONTROL, GIAP, ISSE, 
				SIL_TECNOLOGIA, BETHA, PORTAL_PUBLICO, SIGISS, FLORIANOPOLIS, PRESCON, SIAPPA, SIMPLES_TEC, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_K_VALOR_DEDUCAO_BASE_INSS = null;
		GRUPO_K_VALOR_DEDUCAO_BASE_INSS_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, MEMORY, 
				IPM, ABRASF_2, PRODAM, PREFEITURA_MODERNA, DSF, SIL_TECNOLOGIA_OFFLINE, SIMPLISS, GOIANIA, E_CAUCAIA, NOTA_CONTROL, 
				INFINITY, BARUERI_OFFLINE, ISSE, GENERATIVA_OFFLINE, INDAIATUBA_OFFLINE, GIAP, FLORIANOPOLIS, SIMPLES_TEC,
				BRASILIA, ASSESSOR_PUBLICO, PRESCON, SIAPPA, E_GOVERNE, SIL_TECNOLOGIA, ARISS, BETHA, EQUIPLANO, 
				PORTAL_PUBLICO, SIGISS, FGMAISS_OFFLINE, PORTAL_FACIL };
		// Group KD stays entirely null: the group array, the field array and its partner keep the
		// value their declarations already had.
		GRUPO_KD_OBRIGATORIO = null; 	
		GRUPO_KD_KD = null;
		GRUPO_KD_KD_NAO_APLICA = null;

		// Wherever group K1 names a constant, it is DSF: in the group array and in four field
		// arrays. The arrays for the reference CPF/CNPJ, NF number and total value are null, as is
		// every K1 _NAO_APLICA array.
		GRUPO_K1_OBRIGATORIO = new Padrao[]{ DSF }; 	
		GRUPO_K1_DEDUCAO_POR = new Padrao[]{ DSF };
		GRUPO_K1_DEDUCAO_POR_NAO_APLICA = null;
		GRUPO_K1_TIPO_DEDUCAO = new Padrao[]{ DSF } ;
		GRUPO_K1_TIPO_DEDUCAO_NAO_APLICA = null;
		GRUPO_K1_CPF_CNPJ_REFERENCIA = null;
		GRUPO_K1_CPF_CNPJ_REFERENCIA_NAO_APLICA = null;
		GRUPO_K1_NUMERO_NF_REFERENCIA = null;
		GRUPO_K1_NUMERO_NF_REFERENCIA_NAO_APLICA = null;
		GRUPO_K1_VALOR_TOTAL_REFERENCIA = null;
		GRUPO_K1_VALOR_TOTAL_REFERENCIA_NAO_APLICA = null;
		GRUPO_K1_PERCENTUAL_DEDUZIR = new Padrao[]{ DSF } ;
		GRUPO_K1_PERCENTUAL_DEDUZIR_NAO_APLICA = null;
		GRUPO_K1_VALOR_DEDUZIR = new Padrao[]{ DSF };
		GRUPO_K1_VALOR_DEDUZIR_NAO_APLICA = null;

		GRUPO_KI_OBRIGATORIO = new Padrao[]{ DSF, IPM, SIMPLISS, SIL_TECNOLOGIA, 
			  NOTA_CONTROL, PREFEITURA_MODERNA, FIORILLI, ASSESSOR_PUBLICO, SIL_TECNOLOGIA_OFFLINE,
			  SIL_TECNOLOGIA, FLORIANOPOLIS, GOVERNA };
		GRUPO_KI_KI = TODOS;
		GRUPO_KI_KI_NAO_APLICA = null;

		GRUPO_K2_OBRIGATORIO = new Padrao[]{ DSF , IPM , SIMPLISS, SIL_TECNOLOGIA, 
				NOTA_CONTROL, PREFEITURA_MODERNA , ASSESSOR_PUBLICO, FIORILLI, SIL_TECNOLOGIA, PORTAL_PUBLICO, EQUIPLANO, 
				FLORIANOPOLIS, FGMAISS_OFFLINE, E_E_L, GOVDIGITAL_OFFLINE, GOVERNA};
		GRUPO_K2_DESCRICAO = TODOS;
		GRUPO_K2_DESCRICAO_SERVICO_NAO_APLICA = new Padrao[]{ FGMAISS_OFFLINE };
		GRUPO_K2_QUANTIDADE = new Padrao[]{ DSF , PREFEITURA_MODERNA, ASSESSOR_PUBLICO, NOTA_CONTROL 
			, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, SIMPLISS, FLORIANOPOLIS, E_E_L, PORTAL_FACIL };
		GRUPO_K2_QUANTIDADE_NAO_APLICA = new Padrao[]{ FIORILLI, PORTAL_PUBLICO, EQUIPLANO, FGMAISS_OFFLINE, GOVERNA };
		GRUPO_K2_VALOR_UNITARIO = new Padrao[]{ DSF , PREFEITURA_MODERNA, SIMPLISS, ASSESSOR_PUBLICO, NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, FLORIANOPOLIS,
					PORTAL_FACIL };
		GRUPO_K2_VALOR_UNITARIO_NAO_APLICA = new Padrao[]{ FIORILLI, PORTAL_PUBLICO, EQUIPLANO, FGMAISS_OFFLINE, E_E_L };
		GRUPO_K2_VALOR_TOTAL = new Padrao[]{ IPM , SIL_TECNOLOGIA_OFFLINE, DSF , FIORILLI, EQUIPLANO, FLORIANOPOLIS, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_K2_VALOR_TOTAL_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA , PORTAL_PUBLICO, SIMPLISS, ASSESSOR_PUBLICO, NOTA_CONTROL, SIL_TECNOLOGIA };
		// DSF and IPM are the only members. PREFEITURA_MODERNA, SIMPLISS and the others in the
		// group array are either in the partner on the next line or in neither array.
		GRUPO_K2_TRIBUTAVEL = new Padrao[]{ DSF , IPM  }; 
		GRUPO_K2_TRIBUTAVEL_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA , SIMPLISS , FIORILLI , EQUIPLANO, ASSESSOR_PUBLICO , NOTA_CONTROL ,
			SIL_TECNOLOGIA, SIL_TECNOLOGIA_OFFLINE, PORTAL_PUBLICO, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_K2_VALOR_DEDUZIR = null; 
		GRUPO_K2_VALOR_DEDUZIR_NAO_APLICA = new Padrao[]{ SIL_TECNOLOGIA, SIMPLISS , PREFEITURA_MODERNA , FIORILLI , ASSESSOR_PUBLICO , NOTA_CONTROL, PORTAL_PUBLICO,
			DSF, SIL_TECNOLOGIA_OFFLINE, FGMAISS_OFFLINE, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_VALOR_ISS_RETIDO = new Padrao[]{ PORTAL_PUBLICO, E_E_L, PORTAL_FACIL };
		GRUPO_K2_VALOR_ISS_RETIDO_NAO_APLICA = new Padrao[]{ DSF , PREFEITURA_MODERNA , FIORILLI , EQUIPLANO, SIMPLISS, ASSESSOR_PUBLICO , NOTA_CONTROL ,
			SIL_TECNOLOGIA, SIL_TECNOLOGIA_OFFLINE, FGMAISS_OFFLINE, GOVERNA };
		// DSF is in GRUPO_K2_OBRIGATORIO but appears in the _NAO_APLICA array on the next line
		// rather than here.
		GRUPO_K2_CODIGO_MUNICIPIO_PRESTACAO = new Padrao[]{ IPM , PREFEITURA_MODERNA, FIORILLI };
		GRUPO_K2_CODIGO_MUNICIPIO_PRESTACAO_NAO_APLICA = new Padrao[]{ ASSESSOR_PUBLICO , SIMPLISS , NOTA_CONTROL , EQUIPLANO 
			, DSF, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, PORTAL_PUBLICO, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO = new Padrao[]{ IPM , NOTA_CONTROL , FIORILLI , SIL_TECNOLOGIA , EQUIPLANO, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO_NAO_APLICA = new Padrao[]{ DSF , PREFEITURA_MODERNA, SIL_TECNOLOGIA_OFFLINE, SIMPLISS, 
				ASSESSOR_PUBLICO, PORTAL_PUBLICO, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO = new Padrao[]{ FIORILLI , FLORIANOPOLIS, SIL_TECNOLOGIA , NOTA_CONTROL , EQUIPLANO, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO_NAO_APLICA = new Padrao[]{ DSF , PREFEITURA_MODERNA, SIL_TECNOLOGIA_OFFLINE, SIMPLISS, 
				ASSESSOR_PUBLICO, PORTAL_PUBLICO, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_UNIDADE_ITEM_SERVICO = new Padrao[]{ SIL_TECNOLOGIA_OFFLINE, E_E_L };
		GRUPO_K2_UNIDADE_ITEM_SERVICO_NAO_APLICA = new Padrao[]{ DSF , SIMPLISS , IPM, PREFEITURA_MODERNA , FIORILLI , 
			ASSESSOR_PUBLICO, NOTA_CONTROL, SIL_TECNOLOGIA, PORTAL_PUBLICO, EQUIPLANO, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO = new Padrao[]{ PORTAL_PUBLICO };
		GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA , FIORILLI , SIL_TECNOLOGIA_OFFLINE,
				EQUIPLANO, SIL_TECNOLOGIA, ASSESSOR_PUBLICO, NOTA_CONTROL, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_BASE_CALCULO = new Padrao[]{ PORTAL_PUBLICO, EQUIPLANO };
		GRUPO_K2_BASE_CALCULO_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA , FIORILLI , SIL_TECNOLOGIA_OFFLINE , ASSESSOR_PUBLICO , IPM, 
			NOTA_CONTROL, FGMAISS_OFFLINE, SIL_TECNOLOGIA, E_E_L, PORTAL_FACIL };
		GRUPO_K2_VALOR_ISS = new Padrao[]{ PORTAL_PUBLICO, EQUIPLANO };
		GRUPO_K2_VALOR_ISS_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA , FIORILLI , ASSESSOR_PUBLICO , SIL_TECNOLOGIA_OFFLINE, 
			NOTA_CONTROL, SIL_TECNOLOGIA, IPM, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_K2_JUSTIFICATIVA_DEDUCAO = null;
		GRUPO_K2_JUSTIFICATIVA_DEDUCAO_NAO_APLICA = new Padrao[]{ SIL_TECNOLOGIA, NOTA_CONTROL, PREFEITURA_MODERNA , IPM , ASSESSOR_PUBLICO , FIORILLI , 
			NOTA_CONTROL, SIMPLISS, DSF, SIL_TECNOLOGIA, PORTAL_PUBLICO, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO = new Padrao[]{ FLORIANOPOLIS, E_E_L };
		GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO_NAO_APLICA = new Padrao[]{ SIMPLISS, FIORILLI, ASSESSOR_PUBLICO , SIL_TECNOLOGIA, NOTA_CONTROL, DSF , IPM, PORTAL_PUBLICO,
			PREFEITURA_MODERNA, SIL_TECNOLOGIA, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE };
		// The field array is null while its partner is filled, the same pattern as
		// GRUPO_K2_VALOR_DEDUZIR and GRUPO_K2_JUSTIFICATIVA_DEDUCAO above.
		GRUPO_K2_CODIGO_CNAE = null;
		GRUPO_K2_CODIGO_CNAE_NAO_APLICA = new Padrao[]{ SIMPLISS, FIORILLI, ASSESSOR_PUBLICO , SIL_TECNOLOGIA, NOTA_CONTROL, DSF , IPM, PORTAL_PUBLICO,
			PREFEITURA_MODERNA, SIL_TECNOLOGIA, FGMAISS_OFFLINE, FLORIANOPOLIS, PORTAL_FACIL };

		GRUPO_L_OBRIGATORIO = TODOS;
		GRUPO_L_CNPJ = TODOS;
		GRUPO_L_CNPJ_NAO_APLICA = null;
		GRUPO_L_INSCRICAO_MUNICIPAL = TODOS;
		GRUPO_L_INSCRICAO_MUNICIPAL_NAO_APLICA = null;
		// The field array is null and the exclusion array is filled. GRUPO_L_DDD_PRESTADOR and
		// GRUPO_L_DATA_ADESAO_SN below follow the same pattern.
		GRUPO_L_SERIE_PRESTACAO = null;
		GRUPO_L_SERIE_PRESTACAO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS, IPM, SIMPLES_TEC, 
			PREFEITURA_MODERNA, FIORILLI, INFINITY, MEMORY, ASSESSOR_PUBLICO, E_CAUCAIA, E_GOVERNE, GOIANIA, NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, GIAP, SIL_TECNOLOGIA,
			ARISS, ISSE, GENERATIVA_OFFLINE, BETHA, TINUS, SIGISS, EQUIPLANO, FLORIANOPOLIS, PRESCON, SIAPPA, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_L_RAZAO_SOCIAL_PRESTADOR = new Padrao[]{ BRASILIA, DSF, PREFEITURA_MODERNA, FLORIANOPOLIS, E_E_L, PORTAL_FACIL };
		GRUPO_L_RAZAO_SOCIAL_PRESTADOR_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA, IPM, BETHA , MEMORY, BARUERI_OFFLINE , PRODAM , 
			SIMPLISS , INFINITY,  ABRASF_2, GIAP, FIORILLI , ASSESSOR_PUBLICO, SIGISS, E_GOVERNE, GOIANIA, NOTA_CONTROL, E_CAUCAIA, ISSE, GENERATIVA_OFFLINE, TINUS, E_CAUCAIA,
			SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, SIAPPA, ARISS, SIMPLES_TEC, INDAIATUBA_OFFLINE, EQUIPLANO, PRESCON, FGMAISS_OFFLINE, GOVERNA, GOVDIGITAL_OFFLINE };
		GRUPO_L_DDD_PRESTADOR = null;
		GRUPO_L_DDD_PRESTADOR_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM , SIMPLISS ,
			IPM, PREFEITURA_MODERNA, GIAP, E_CAUCAIA, PRESCON , ASSESSOR_PUBLICO, E_GOVERNE, FIORILLI, ISSE, GENERATIVA_OFFLINE, TINUS, INFINITY, MEMORY,
			EQUIPLANO, INDAIATUBA_OFFLINE, BETHA, BARUERI_OFFLINE, GOIANIA, SIAPPA, NOTA_CONTROL, SIMPLES_TEC, FLORIANOPOLIS, SIL_TECNOLOGIA, SIGISS,
			SIL_TECNOLOGIA_OFFLINE, ARISS, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE, PORTAL_FACIL };
		GRUPO_L_TELEFONE_PRESTADOR = new Padrao[]{ PREFEITURA_MODERNA };
		GRUPO_L_TELEFONE_PRESTADOR_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA, IPM, BETHA , MEMORY, 
				PRODAM, SIMPLISS , ABRASF_2, FIORILLI , ASSESSOR_PUBLICO, E_GOVERNE, E_CAUCAIA, EQUIPLANO, INFINITY, GOIANIA, SIAPPA,
				SIMPLES_TEC, GENERATIVA_OFFLINE, INDAIATUBA_OFFLINE, GIAP, BARUERI_OFFLINE, NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA, 
				ARISS, ISSE, TINUS, SIGISS, PRESCON, FGMAISS_OFFLINE, GOVERNA, GOVDIGITAL_OFFLINE, PORTAL_FACIL };
		GRUPO_L_DATA_ADESAO_SN = null;
		GRUPO_L_DATA_ADESAO_SN_NAO_APLICA = new Padrao[]{ ABRASF , ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS , DSF,
			   PREFEITURA_MODERNA, IPM, FIORILLI, MEMORY, ASSESSOR_PUBLICO, GIAP, E_GOVERNE, GOIANIA, E_CAUCAIA, NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, 
			   SIAPPA, TINUS, SIL_TECNOLOGIA, ARISS, SIMPLES_TEC, FLORIANOPOLIS, INFINITY, SIGISS, INDAIATUBA_OFFLINE, BARUERI_OFFLINE, BETHA, 
			   ISSE, EQUIPLANO, PRESCON, FGMAISS_OFFLINE, E_E_L, GOVDIGITAL_OFFLINE, GOVERNA};
		GRUPO_L_EMAIL = new Padrao[]{ FLORIANOPOLIS, E_E_L };
		GRUPO_L_EMAIL_NAO_APLICA = new Padrao[]{ ABRASF_2, FIORILLI,BARUERI_OFFLINE, ASSESSOR_PUBLICO, 
				E_GOVERNE, GOIANIA, GIAP, E_CAUCAIA, NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, SIAPPA, MEMORY, INFINITY, 
				PRESCON, GENERATIVA_OFFLINE, ISSE, SIL_TECNOLOGIA, ARISS, SIMPLES_TEC, TINUS, INDAIATUBA_OFFLINE, 
				BETHA, SIGISS, FGMAISS_OFFLINE, EQUIPLANO, GOVERNA, GOVDIGITAL_OFFLINE, PORTAL_FACIL };
		
		GRUPO_L_NOME_FANTASIA = new Padrao[]{ PREFEITURA_MODERNA, PORTAL_FACIL };
		GRUPO_L_NOME_FANTAISA_NAO_APLICA = new Padrao[]{ BARUERI_OFFLINE, INFINITY, 
				ASSESSOR_PUBLICO, PRESCON, E_GOVERNE, GOIANIA, FIORILLI, NOTA_CONTROL, E_CAUCAIA, 
				SIL_TECNOLOGIA_OFFLINE, SIAPPA, ABRASF_2, MEMORY, TINUS, GENERATIVA_OFFLINE, GIAP, 
				SIL_TECNOLOGIA, SIMPLES_TEC, EQUIPLANO, INDAIATUBA_OFFLINE, ARISS, BETHA, 
				ISSE, SIGISS, FLORIANOPOLIS, GOVERNA, GOVDIGITAL_OFFLINE };
		
		GRUPO_L_AEDF = new Padrao[]{ FLORIANOPOLIS };
		GRUPO_L_AEDF_NAO_APLICA = new Padrao[]{ BARUERI_OFFLINE, MEMORY, INDAIATUBA_OFFLINE, INFINITY, GENERATIVA_OFFLINE, 
																		  SIMPLES_TEC, SIAPPA, PRESCON, FGMAISS_OFFLINE, E_E_L, GOVERNA, GOVDIGITAL_OFFLINE };
		// BRASILIA is the only member, and the partner is null, so only this one constant is named
		// on either side.
		GRUPO_L_INSCRICAO_ESTADUAL = new Padrao[]{ BRASILIA };
		GRUPO_L_INSCRICAO_ESTADUAL_NAO_APLICA = null;
		
		// FLORIANOPOLIS and PORTAL_FACIL are in every filled L1 field array. PREFEITURA_MODERNA
		// and BRASILIA are in all of them except GRUPO_L1_COMPLEMENTO, and E_E_L is in the
		// município code and UF arrays only. Every L1 _NAO_APLICA array is null except the one for
		// tipo de logradouro.
		GRUPO_L1_OBRIGATORIO = new Padrao[]{ PREFEITURA_MODERNA, FLORIANOPOLIS, PORTAL_FACIL };
		GRUPO_L1_LOGRADOURO = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS, PORTAL_FACIL };
		GRUPO_L1_LOGRADOURO_NAO_APLICA = null;
		GRUPO_L1_NUMERO = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS, PORTAL_FACIL };
		GRUPO_L1_NUMERO_NAO_APLICA = null;
		GRUPO_L1_COMPLEMENTO = new Padrao[]{ FLORIANOPOLIS, PORTAL_FACIL };
		GRUPO_L1_COMPLEMENTO_NAO_APLICA = null;
		GRUPO_L1_BAIRRO = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS, PORTAL_FACIL };
		GRUPO_L1_BAIRRO_NAO_APLICA = null;
		GRUPO_L1_CODIGO_MUNICIPIO = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS, E_E_L, PORTAL_FACIL };
		GRUPO_L1_CODIGO_MUNICIPIO_NAO_APLICA = null;
		GRUPO_L1_UF = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS, E_E_L, PORTAL_FACIL };
		GRUPO_L1_UF_NAO_APLICA = null;
		GRUPO_L1_CEP = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS, PORTAL_FACIL };
		GRUPO_L1_CEP_NAO_APLICA = null;
		// Here the pattern is reversed: the field array is null, and PREFEITURA_MODERNA, BRASILIA
		// and FLORIANOPOLIS are named in the partner, although all three are in the other L1 field
		// arrays.
		GRUPO_L1_TIPO_LOGRADOURO = null;
		GRUPO_L1_TIPO_LOGRADOURO_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA, BRASILIA, FLORIANOPOLIS };
		
		GRUPO_M_OBRIGATORIO = TODOS;
		GRUPO_M_CPF = TODOS;
		GRUPO_M_CPF_NAO_APLICA = null;
		GRUPO_M_CNPJ = TODOS;
		GRUPO_M_CNPJ_NAO_APLICA = null;
		// DSF is the only member, and twelve constants are in the partner array.
		GRUPO_M_INSCRICAO_MUNICIPAL = new Padrao[]{ DSF };
		GRUPO_M_INSCRICAO_MUNICIPAL_NAO_APLICA = new Padrao[]{ E_CAUCAIA, IPM, BRASILIA, INDAIATUBA_OFFLINE, PREFEITURA_MODERNA, 
																						 SIL_TECNOLOGIA_OFFLINE, BARUERI_OFFLINE, ASSESSOR_PUBLICO, SIAPPA, EQUIPLANO, PRESCON,
																						 GOVDIGITAL_OFFLINE };
		GRUPO_M_RAZAO_SOCIAL = TODOS;
		GRUPO_M_RAZAO_SOCIAL_NAO_APLICA = null;
		GRUPO_M_NOME_FANTASIA = null;
		GRUPO_M_NOME_FANTASIA_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, PRODAM, E_CAUCAIA, SIMPLISS , ARISS, 
																				   BETHA, PREFEITURA_MODERNA, MEMORY, INDAIATUBA_OFFLINE, SIL_TECNOLOGIA_OFFLINE, DSF, 
																				   SIMPLES_TEC,  ABRASF_2, FIORILLI , E_GOVERNE, GOIANIA, ISSE, PORTAL_PUBLICO, INFINITY, 
																				   BARUERI_OFFLINE, TINUS, EQUIPLANO, SIGISS, SIAPPA, GENERATIVA_OFFLINE, FLORIANOPOLIS, 
																				   BRASILIA, GIAP, PRESCON, FGMAISS_OFFLINE, GOVDIGITAL_OFFLINE, PORTAL_FACIL, GOVERNA };
		GRUPO_M_INSCRICAO_ESTADUAL = null;
		GRUPO_M_INSCRICAO_ESTADUAL_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA , PRODAM, INFINITY, SIMPLISS , DSF, 
																						 E_GOVERNE, INDAIATUBA_OFFLINE, ISSE, E_CAUCAIA, FLORIANOPOLIS, PREFEITURA_MODERNA, BETHA,
																						 SIL_TECNOLOGIA_OFFLINE, GENERATIVA_OFFLINE, SIMPLES_TEC, TINUS, ASSESSOR_PUBLICO, PRESCON, 
																						 ABRASF_2,  PORTAL_PUBLICO, MEMORY, BARUERI_OFFLINE, SIAPPA, GOIANIA, PORTAL_FACIL };
		GRUPO_M_INSCRICAO_MUNICIPAL_SUBSTITUTO					 = null;
		GRUPO_M_INSCRICAO_MUNICIPAL_SUBSTITUTO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, PRODAM, SIMPLISS , IPM, ARISS,
																																	FLORIANOPOLIS, BARUERI_OFFLINE, EQUIPLANO, INDAIATUBA_OFFLINE, INFINITY, BETHA, E_CAUCAIA,
																																	GIAP, PREFEITURA_MODERNA, SIGISS, SIL_TECNOLOGIA_OFFLINE, DSF, GENERATIVA_OFFLINE, FIORILLI, 
																																	ASSESSOR_PUBLICO, E_GOVERNE, MEMORY, BRASILIA, SIMPLES_TEC, ISSE, GOIANIA, ABRASF_2,
																																	TINUS, PORTAL_PUBLICO, PRESCON, SIAPPA, FGMAISS_OFFLINE, PORTAL_FACIL, GOVDIGITAL_OFFLINE };
		GRUPO_M_SITUACAO_ESPECIAL_TOMADOR = new Padrao[]{ JOINVILLE_OFFLINE };
		GRUPO_M_SITUACAO_ESPECIAL_TOMADOR_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, PRODAM, TINUS, FLORIANOPOLIS, SIMPLISS , 
																							   MEMORY, GOIANIA, BETHA, SIL_TECNOLOGIA_OFFLINE, BRASILIA, PREFEITURA_MODERNA, ARISS,
																							   DSF,	E_CAUCAIA, PRESCON, INDAIATUBA_OFFLINE, IPM, GENERATIVA_OFFLINE, GIAP, ABRASF_2, 
																							   SIGISS, EQUIPLANO, SIL_TECNOLOGIA_OFFLINE, ASSESSOR_PUBLICO, FIORILLI, SIAPPA, E_GOVERNE,
																							   NOTA_CONTROL, SIMPLES_TEC, SIL_TECNOLOGIA, INFINITY, PORTAL_PUBLICO, ISSE, BARUERI_OFFLINE,
																							   FGMAISS_OFFLINE, GOVDIGITAL_OFFLINE, PORTAL_FACIL };
		// E_GOVERNE is the only member. BRASILIA and FGMAISS_OFFLINE are the partner entries here,
		// and with SIMPLES_TEC added they form the partner for the unidentified-tomador field
		// below, whose own field array is null.
		GRUPO_M_TOMADOR_ESTRANGEIRO = new Padrao[]{ E_GOVERNE };
		GRUPO_M_TOMADOR_ESTRANGEIRO_NAO_APLICA = new Padrao[]{ BRASILIA, FGMAISS_OFFLINE };
		GRUPO_M_TOMADOR_NAO_IDENTIFICADO = null;
		GRUPO_M_TOMADOR_NAO_IDENTIFICADO_NAO_APLICA = new Padrao[]{ BRASILIA, FGMAISS_OFFLINE, SIMPLES_TEC };

		GRUPO_N_OBRIGATORIO = TODOS;
		GRUPO_N_LOGRADOURO_TOMADOR = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, SIMPLISS , 
																				PREFEITURA_MODERNA, IPM, FIORILLI, DSF, ASSESSOR_PUBLICO, 
																				MEMORY, INFINITY, BARUERI_OFFLINE, E_GOVERNE, GOIANIA, E_CAUCAIA,
																				SIL_TECNOLOGIA_OFFLINE, BETHA, NOTA_CONTROL, SIL_TECNOLOGIA, 
																				ARISS, ISSE, TINUS, SIGISS, EQUIPLANO, FLORIANOPOLIS, GENERATIVA_OFFLINE, 
																				SIMPLES_TEC, GOVDIGITAL_OFFLINE, SIAPPA, PRESCON, FGMAISS_OFFLINE, PORTAL_FACIL };
		// Null here, and likewise for bairro and CEP below, so those three tomador address fields
		// list no constant against them.
		GRUPO_N_LOGRADOURO_TOMADOR_NAO_APLICA = null;
		GRUPO_N_NUMERO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, BARUERI_OFFLINE, ABRASF_2, PRODAM, SIMPLISS,
																	PREFEITURA_MODERNA, DSF, SIGISS, ASSESSOR_PUBLICO, BRASILIA, GOIANIA,
																	E_GOVERNE, ISSE, NOTA_CONTROL, FIORILLI, BETHA, GENERATIVA_OFFLINE, 
																	TINUS, SIL_TECNOLOGIA, PRESCON, INFINITY, FGMAISS_OFFLINE, PORTAL_FACIL };
		GRUPO_N_NUMERO_NAO_APLICA = new Padrao[]{ SIL_TECNOLOGIA_OFFLINE, GOVERNA };
		// The field array is null and its partner names five constants, GOVERNA among them.
		// GOVERNA is also in the partner of GRUPO_N_NUMERO.
		GRUPO_N_COMPLEMENTO = null;
		GRUPO_N_COMPLEMENTO_NAO_APLICA = new Padrao[]{ NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, SIL_TECNOLOGIA,
																						 ARISS, GOVERNA };
		GRUPO_N_BAIRRO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, E_CAUCAIA, ISSE, ABRASF_2, PRODAM, 
																MEMORY, SIMPLISS, FGMAISS_OFFLINE, GENERATIVA_OFFLINE, SIMPLES_TEC, 
																BRASILIA, FLORIANOPOLIS, PREFEITURA_MODERNA, ASSESSOR_PUBLICO, 
																SIL_TECNOLOGIA_OFFLINE, SIAPPA, INFINITY, FIORILLI, DSF, BETHA,  
																E_GOVERNE, BARUERI_OFFLINE, GOIANIA, ARISS, SIGISS, NOTA_CONTROL, SIL_TECNOLOGIA,
																GOVDIGITAL_OFFLINE, TINUS, EQUIPLANO, PRESCON, PORTAL_FACIL };
		GRUPO_N_BAIRRO_NAO_APLICA = null;
		GRUPO_N_CODIGO_MUNICIPIO = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, ISSE,
																			   PRODAM, FLORIANOPOLIS, BARUERI_OFFLINE,  E_CAUCAIA, SIMPLISS , FGMAISS_OFFLINE, PREFEITURA_MODERNA,
																			   BETHA, IPM, MEMORY, SIGISS, FIORILLI, ASSESSOR_PUBLICO, INFINITY, SIL_TECNOLOGIA_OFFLINE, 
																			   GOIANIA, NOTA_CONTROL, BRASILIA, SIMPLES_TEC, SIAPPA, EQUIPLANO, SIL_TECNOLOGIA, GENERATIVA_OFFLINE,
																			   ARISS, TINUS, PRESCON, E_E_L, PORTAL_FACIL };
		GRUPO_N_CODIGO_MUNICIPIO_NAO_APLICA = new Padrao[]{ E_GOVERNE, PORTAL_PUBLICO };
		GRUPO_N_UF = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, PRODAM, MEMORY, BARUERI_OFFLINE, SIMPLISS, FLORIANOPOLIS,
															 PREFEITURA_MODERNA, FIORILLI, SIL_TECNOLOGIA_OFFLINE, ISSE, E_CAUCAIA, BETHA, BRASILIA, INFINITY, 
															 PORTAL_PUBLICO, GENERATIVA_OFFLINE, TINUS, ASSESSOR_PUBLICO, GOIANIA, NOTA_CONTROL, EQUIPLANO, 
															 SIMPLES_TEC, PRESCON, SIL_TECNOLOGIA, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_N_UF_NAO_APLICA = new Padrao[]{ DSF, IPM, E_GOVERNE, ARISS, SIGISS };
		GRUPO_N_CEP_TOMADOR = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, E_CAUCAIA,  BETHA, SIL_TECNOLOGIA_OFFLINE, ABRASF_2, 
																		 PRODAM, SIMPLISS, MEMORY, BARUERI_OFFLINE, DSF, PREFEITURA_MODERNA, ASSESSOR_PUBLICO, ISSE,
																		 GENERATIVA_OFFLINE, BRASILIA, SIMPLES_TEC, SIAPPA, TINUS, E_GOVERNE, GOIANIA, ARISS, SIGISS, 
																		 EQUIPLANO, FIORILLI, FLORIANOPOLIS, PRESCON, IPM, GOVDIGITAL_OFFLINE, 
																		 INFINITY, FGMAISS_OFFLINE, PORTAL_FACIL };
		GRUPO_N_CEP_TOMADOR_NAO_APLICA = null;
		GRUPO_N_TIPO_LOGRADOURO_TOMADOR = new Padrao[]{ GENERATIVA_OFFLINE, SIAPPA, DSF, INFINITY, INDAIATUBA_OFFLINE };
		GRUPO_N_TIPO_LOGRADOURO_TOMADOR_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLES_TEC, TINUS, 
																							 E_CAUCAIA, IPM, BETHA, SIMPLISS, PREFEITURA_MODERNA, 
																							 ABRASF_2, FIORILLI, MEMORY, BARUERI_OFFLINE, GOIANIA,
																							 NOTA_CONTROL, SIL_TECNOLOGIA_OFFLINE, ARISS, SIL_TECNOLOGIA, 
																							 ISSE, GIAP, BRASILIA, PORTAL_PUBLICO, EQUIPLANO, FLORIANOPOLIS, 
																							 PRESCON, FGMAISS_OFFLINE, PORTAL_FACIL };
		GRUPO_N_TIPO_BAIRRO_TOMADOR = new Padrao[]{ DSF };
		GRUPO_N_TIPO_BAIRRO_TOMADOR_NAO_APLICA = new Padrao[]{ SIMPLISS, E_GOVERNE, IPM, PREFEITURA_MODERNA, BETHA, ASSESSOR_PUBLICO, ABRASF,
																						 ABRASF_2, E_CAUCAIA, FIORILLI, BARUERI_OFFLINE, MEMORY, GENERATIVA_OFFLINE, GIAP,
																						 NOTA_CONTROL, INFINITY, ISSE, SIL_TECNOLOGIA_OFFLINE, SIMPLES_TEC, SIAPPA, BRASILIA, PRESCON,
																						 SIL_TECNOLOGIA, GOIANIA, ISSE, PORTAL_PUBLICO, TINUS, GOVDIGITAL_OFFLINE, SIGISS,
																						 FLORIANOPOLIS, ARISS, FGMAISS_OFFLINE, EQUIPLANO, E_E_L };
		GRUPO_N_CIDADE_TOMADOR_DESCRICAO = new Padrao[]{ SIL_TECNOLOGIA, BRASILIA, FIORILLI, GENERATIVA_OFFLINE, DSF, BARUERI_OFFLINE,
																				    PORTAL_PUBLICO, E_GOVERNE, SIL_TECNOLOGIA_OFFLINE };
		GRUPO_N_CIDADE_TOMADOR_DESCRICAO_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, E_CAUCAIA, IPM, BETHA, SIMPLISS,
																							   PREFEITURA_MODERNA, MEMORY, ABRASF_2, ASSESSOR_PUBLICO, INFINITY, GOIANIA, NOTA_CONTROL,
																							   SIAPPA, ARISS, ISSE, TINUS, SIGISS, EQUIPLANO, SIMPLES_TEC, FLORIANOPOLIS, GIAP, 
																							   PRESCON, PORTAL_FACIL };
		GRUPO_N_PONTO_DE_REFERENCIA = null;
		GRUPO_N_PONTO_DE_REFERENCIA_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, BETHA, GIAP, SIMPLISS, PREFEITURA_MODERNA,
																						  E_CAUCAIA, ABRASF_2, FIORILLI, MEMORY, TINUS, INFINITY, BARUERI_OFFLINE, 
																						  ASSESSOR_PUBLICO, GENERATIVA_OFFLINE, SIL_TECNOLOGIA_OFFLINE, E_GOVERNE, 
																						  GOIANIA, NOTA_CONTROL, SIGISS, SIAPPA, SIL_TECNOLOGIA, ARISS, ISSE, PORTAL_PUBLICO,
																						  BRASILIA, EQUIPLANO, FLORIANOPOLIS, PRESCON, SIMPLES_TEC, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		// NOTA_CONTROL, SIL_TECNOLOGIA and PRESCON are the members. The country code and country
		// abbreviation arrays below hold one constant each: FLORIANOPOLIS and JOINVILLE_OFFLINE.
		GRUPO_N_PAIS = new Padrao[]{ NOTA_CONTROL, SIL_TECNOLOGIA, PRESCON };
		GRUPO_N_PAIS_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, BETHA, IPM, SIMPLISS, FLORIANOPOLIS, PREFEITURA_MODERNA,
																		  ISSE, ABRASF_2, EQUIPLANO, FIORILLI, E_CAUCAIA, GIAP, INFINITY, BARUERI_OFFLINE, 
																		  ASSESSOR_PUBLICO, GOIANIA, ARISS, GENERATIVA_OFFLINE, TINUS, SIL_TECNOLOGIA_OFFLINE, 
																		  SIAPPA, PORTAL_PUBLICO, BRASILIA, SIMPLES_TEC, EQUIPLANO, MEMORY, FGMAISS_OFFLINE, SIGISS, E_E_L, PORTAL_FACIL };
		GRUPO_N_CODIGO_PAIS = new Padrao[]{ FLORIANOPOLIS };
		GRUPO_N_CODIGO_PAIS_NAO_APLICA = new Padrao[]{ PREFEITURA_MODERNA, DSF, E_CAUCAIA, IPM, FIORILLI, BRASILIA, ASSESSOR_PUBLICO, MEMORY,
																				  E_GOVERNE, NOTA_CONTROL, BARUERI_OFFLINE, SIMPLISS, GENERATIVA_OFFLINE, ABRASF, 
																				  ABRASF_PONTA_GROSSA, SIL_TECNOLOGIA_OFFLINE, INFINITY, SIL_TECNOLOGIA, SIMPLES_TEC, 
																				  SIAPPA, BETHA, ARISS, PORTAL_PUBLICO, TINUS, SIGISS, GIAP, PRESCON, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };
		GRUPO_N_SIGLA_PAIS = new Padrao[]{ JOINVILLE_OFFLINE };
		GRUPO_N_SIGLA_PAIS_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, ARISS, SIMPLISS, PREFEITURA_MODERNA, GIAP,
																				ABRASF_2, ASSESSOR_PUBLICO, BARUERI_OFFLINE, MEMORY, E_GOVERNE, GOIANIA, TINUS, 
																				E_CAUCAIA, SIL_TECNOLOGIA_OFFLINE, IPM, NOTA_CONTROL, INFINITY, GENERATIVA_OFFLINE,
																				SIL_TECNOLOGIA, FIORILLI, SIMPLES_TEC, BETHA, ISSE, PORTAL_PUBLICO, BRASILIA, GOVDIGITAL_OFFLINE,
																				SIGISS, EQUIPLANO, FLORIANOPOLIS, PRESCON, FGMAISS_OFFLINE, E_E_L, PORTAL_FACIL };

		// ABRASF_PONTA_GROSSA is the only member for telefone and DDD and is in the e-mail array,
		// while ABRASF is in the DDD partner, so the two ABRASF variants differ in this group.
		GRUPO_O_OBRIGATORIO = new Padrao[]{ DSF, ASSESSOR_PUBLICO, ABRASF_PONTA_GROSSA };
		GRUPO_O_TELEFONE = new Padrao[]{ ABRASF_PONTA_GROSSA  };
		GRUPO_O_TELEFONE_NAO_APLICA = new Padrao[]{ 	ASSESSOR_PUBLICO, SIL_TECNOLOGIA_OFFLINE, E_CAUCAIA,
																				BARUERI_OFFLINE, SIAPPA, SIMPLES_TEC, PORTAL_PUBLICO, BRASILIA, PRESCON };
		GRUPO_O_EMAIL = new Padrao[]{ DSF, BRASILIA, FLORIANOPOLIS, SIMPLES_TEC, INFINITY, PRESCON, E_E_L, ABRASF_PONTA_GROSSA };
		// Null, so no constant is listed against e-mail, while eight constants are in the e-mail
		// field array.
		GRUPO_O_EMAIL_NAO_APLICA = null;
		GRUPO_O_DDD_TOMADOR = new Padrao[]{ ABRASF_PONTA_GROSSA };
		GRUPO_O_DDD_TOMADOR_NAO_APLICA = new Padrao[]{ ABRASF, SIMPLISS, ABRASF_2, E_GOVERNE, ARISS, PREFEITURA_MODERNA, E_CAUCAIA,
																				  GIAP, SIL_TECNOLOGIA_OFFLINE, GOIANIA, MEMORY, ISSE, GENERATIVA_OFFLINE,
																				  BARUERI_OFFLINE, BRASILIA, SIMPLES_TEC, TINUS, ASSESSOR_PUBLICO, NOTA_CONTROL,
																				  SIL_TECNOLOGIA, BETHA, EQUIPLANO, SIAPPA,	FLORIANOPOLIS,
																				  GOVDIGITAL_OFFLINE, PORTAL_PUBLICO, SIGISS, PRESCON, FGMAISS_OFFLINE, E_E_L };
		// The commercial phone DDD and number and both fax fields have null field arrays and
		// filled partners.
		GRUPO_O_DDD_TELEFONE_COMERCIAL = null;
		GRUPO_O_DDD_TELEFONE_COMERCIAL_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, DSF, ABRASF_2, GOIANIA,
																							PREFEITURA_MODERNA, E_CAUCAIA, BRASILIA, FIORILLI, ARISS, GIAP, ASSESSOR_PUBLICO, TINUS,
																							SIL_TECNOLOGIA_OFFLINE, MEMORY, E_GOVERNE, INFINITY, SIAPPA, SIMPLES_TEC, GENERATIVA_OFFLINE,
																							BARUERI_OFFLINE, NOTA_CONTROL, SIL_TECNOLOGIA, BETHA, ISSE, GOVDIGITAL_OFFLINE, 
																							PORTAL_PUBLICO, SIGISS, EQUIPLANO, FLORIANOPOLIS, PRESCON, FGMAISS_OFFLINE, E_E_L };
		GRUPO_O_TELEFONE_COMERCIAL = null;
		GRUPO_O_TELEFONE_COMERCIAL_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, DSF, 
																						 PREFEITURA_MODERNA, MEMORY, E_CAUCAIA, ABRASF_2, 
																						 GENERATIVA_OFFLINE, FIORILLI, SIL_TECNOLOGIA_OFFLINE, 
																						 ARISS, BRASILIA, ASSESSOR_PUBLICO, E_GOVERNE, INFINITY, 
																						 SIMPLES_TEC, SIAPPA, GOIANIA, GIAP, NOTA_CONTROL, 
																						 SIL_TECNOLOGIA, BETHA, ISSE, PORTAL_PUBLICO, TINUS, 
																						 BARUERI_OFFLINE, SIGISS, EQUIPLANO, FLORIANOPOLIS, 
																						 PRESCON, FGMAISS_OFFLINE, E_E_L };
		GRUPO_O_DDD_FAX = null;
		GRUPO_O_DDD_FAX_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, DSF, PREFEITURA_MODERNA, 
																				ABRASF_2, FIORILLI, ISSE, E_CAUCAIA, ARISS, SIL_TECNOLOGIA_OFFLINE, 
																				ASSESSOR_PUBLICO, SIMPLES_TEC, BRASILIA, GENERATIVA_OFFLINE, MEMORY, 
																				E_GOVERNE, INFINITY, GOIANIA, EQUIPLANO, SIGISS, NOTA_CONTROL, SIAPPA,
																				BARUERI_OFFLINE, GIAP, SIL_TECNOLOGIA, BETHA, GOVDIGITAL_OFFLINE, PORTAL_PUBLICO,
																				TINUS, FLORIANOPOLIS, PRESCON, FGMAISS_OFFLINE, E_E_L };
		GRUPO_O_TELEFONE_FAX = null;
		GRUPO_O_TELEFONE_FAX_NAO_APLICA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, INFINITY, DSF, 
																					   PREFEITURA_MODERNA, ABRASF_2, ASSESSOR_PUBLICO, SIMPLES_TEC,
																					   ARISS, MEMORY, ISSE, BRASILIA, GENERATIVA_OFFLINE, 
																					   BARUERI_OFFLINE, E_CAUCAIA, GIAP, SIAPPA, SIL_TECNOLOGIA_OFFLINE,
																					   E_GOVERNE, GOIANIA, BETHA, PORTAL_PUBLICO, TINUS, EQUIPLANO,
																					   FLORIANOPOLIS, GOVDIGITAL_OFFLINE, PRESCON, FGMAISS_OFFLINE, E_E_L};

		// Group P has no group array. DSF is in the CPF and CNPJ arrays but in the razão social
		// and inscrição municipal partners, and FIORILLI is in all four partners.
		GRUPO_P_OBRIGATORIO = null;
		GRUPO_P_RAZAO_SOCIAL = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, ABRASF_2, GOIANIA, 
																		   INFINITY, MEMORY, BETHA, ISSE, TINUS };
		GRUPO_P_RAZAO_SOCIAL_NAO_APLICA = new Padrao[]{ DSF, FIORILLI, PORTAL_FACIL };
		GRUPO_P_CPF = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, SIMPLISS, DSF, GOIANIA, 
															   MEMORY, BETHA, ISSE, INFINITY, TINUS, E_E_L, PORTAL_FACIL };
		GRUPO_P_CPF_NAO_APLICA = new Padrao[]{ FIORILLI };
		GRUPO_P_CNPJ = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, ABRASF_2, SIMPLISS, DSF, GOIANIA, 
																MEMORY, BETHA, ISSE, INFINITY, TINUS, E_E_L, PORTAL_FACIL };
		GRUPO_P_CNPJ_NAO_APLICA = new Padrao[]{ FIORILLI };
		GRUPO_P_INSCRICAO_MUNICIPAL = new Padrao[]{ PORTAL_FACIL };
		GRUPO_P_INSCRICAO_MUNICIPAL_NAO_APLICA = new Padrao[]{ DSF, FIORILLI };
		
		// Group Q also has a null group array. DSF is the only partner entry for código da obra
		// and ART, and it is among the entries in the three longer partners that follow.
		GRUPO_Q_OBRIGATORIO = null;
		GRUPO_Q_CODIGO_OBRA = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, ABRASF_2, GOIANIA, 
																		BETHA, ISSE, TINUS, INFINITY, MEMORY, SIGISS, PORTAL_FACIL };
		GRUPO_Q_CODIGO_OBRA_NAO_APLICA = new Padrao[]{ DSF };
		GRUPO_Q_ART = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, ABRASF_2, 
															   GOIANIA, MEMORY, BETHA, ISSE, SIGISS, INFINITY, TINUS, PORTAL_FACIL };
		GRUPO_Q_ART_NAO_APLICA = new Padrao[]{ DSF };
		GRUPO_Q_ALIQ_DEDUC_CONST_CIVIL = null;
		GRUPO_Q_ALIQ_DEDUC_CONST_CIVIL_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, ABRASF_2, 
																							 GOIANIA, BETHA, INFINITY, SIGISS, MEMORY, ISSE, TINUS, PORTAL_FACIL };
		// BARUERI_OFFLINE is the only member, while the partner lists thirteen constants.
		GRUPO_Q_SERV_PREST_VIA_PUBLICA = new Padrao[]{ BARUERI_OFFLINE };
		GRUPO_Q_SERV_PREST_VIA_PUBLICA_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, ABRASF_2, 
																							 GOIANIA, BETHA, INFINITY, SIGISS, MEMORY, ISSE, TINUS, PORTAL_FACIL };
		GRUPO_Q_TIPO = null;
		GRUPO_Q_TIPO_NAO_APLICA = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, SIMPLISS, ABRASF_2, 
																			GOIANIA, BETHA, MEMORY, ISSE, SIGISS, TINUS, PORTAL_FACIL };
		
		// Group Y is null everywhere except the parcel number, due date and value arrays, each of
		// which holds SIL_TECNOLOGIA alone.
		GRUPO_Y_OBRIGATORIO = null;
		GRUPO_Y_SEQUENCIAL = null;
		GRUPO_Y_SEQUENCIAL_NAO_APLICA = null;
		GRUPO_Y_NUMERO_PARCELA = new Padrao[]{ SIL_TECNOLOGIA };
		GRUPO_Y_NUMERO_PARCELA_NAO_APLICA = null;
		GRUPO_Y_DATA_VENCIMENTO = new Padrao[]{ SIL_TECNOLOGIA };
		GRUPO_Y_DATA_VENCIMENTO_NAO_APLICA = null;
		GRUPO_Y_VALOR = new Padrao[]{ SIL_TECNOLOGIA };
		GRUPO_Y_VALOR_NAO_APLICA = null;
		
		// All three group Z fields stay null.
		GRUPO_Z_OBRIGATORIO = null;
		GRUPO_Z_LIVRE = null;
		GRUPO_Z_LIVRE_NAO_APLICA = null;
		
		GRUPO_CANCELAMENTO_OBRIGATORIO = TODOS;
		GRUPO_CANCELAMENTO_IDENTIFICADOR = TODOS;
		GRUPO_CANCELAMENTO_IDENTIFICADOR_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_CODIGO_MUNICIPIO = TODOS;
		GRUPO_CANCELAMENTO_CODIGO_MUNICIPIO_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_CANCELAMENTO = TODOS;
		GRUPO_CANCELAMENTO_CANCELAMENTO_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_CNPJ = TODOS;
		GRUPO_CANCELAMENTO_CNPJ_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_CHAVE_RPS = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, IPM };
		GRUPO_CANCELAMENTO_CHAVE_RPS_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_NUMERO_NFSE = TODOS;
		GRUPO_CANCELAMENTO_NUMERO_NFSE_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_PROTOCOLO_RECEBIMENTO = new Padrao[]{ DSF, PRODAM };
		GRUPO_CANCELAMENTO_PROTOCOLO_RECEBIMENTO_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_MOTIVO = new Padrao[]{ DSF, PRODAM };
		GRUPO_CANCELAMENTO_MOTIVO_NAO_APLICA = null;
		GRUPO_CANCELAMENTO_CODIGO_MOTIVO = new Padrao[]{ PUBLICA };
		GRUPO_CANCELAMENTO_CODIGO_MOTIVO_NAO_APLICA = null;
		
		GRUPO_IDENTIFICADOR_OBRIGATORIO = TODOS;
		GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO = TODOS;
		GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO_NAO_APLICA = null;
		GRUPO_IMPRESSAO_A_OBRIGATORIO = TODOS;
		GRUPO_IMPRESSAO_A_CNPJ = TODOS;
		GRUPO_IMPRESSAO_A_CNPJ_NAO_APLICA = null;
		GRUPO_IMPRESSAO_I_OBRIGATORIO = TODOS;
		GRUPO_IMPRESSAO_I_CHAVE = TODOS;
		GRUPO_IMPRESSAO_I_CHAVE_NAO_APLICA = null;
		GRUPO_IMPRESSAO_I_VIAS = TODOS;
		GRUPO_IMPRESSAO_I_VIAS_NAO_APLICA = null;
		GRUPO_IMPRESSAO_I_USUARIO= TODOS;
		GRUPO_IMPRESSAO_I_USUARIO_NAO_APLICA = null;
		
		GRUPO_RPS_OBRIGATORIO = TODOS;
		GRUPO_RPS_RPS = null;
		GRUPO_RPS_RPS_NAO_APLICA = null;
		
		
		// These are the first option arrays set in the block. Unlike the GRUPO pairs, they have no
		// partner, and a constant absent from an option array simply does not carry that option.
		NATUREZA_OPERACAO_TRIBUTACAO_MUNICIPIO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, PUBLICA, NOTA_CONTROL,
																							SIL_TECNOLOGIA, BETHA, GOVERNA, SIAPPA, 
																							SIMPLES_TEC, MEMORY, SIGISS, E_E_L, TINUS };
		NATUREZA_OPERACAO_TRIBUTACAO_FORA_MUNICIPIO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, PUBLICA, NOTA_CONTROL, 
																							 SIL_TECNOLOGIA, BETHA, SIGISS, SIAPPA, E_E_L, TINUS };
		NATUREZA_OPERACAO_ISENCAO = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, GOVDIGITAL_OFFLINE,
				PUBLICA, NOTA_CONTROL, SIL_TECNOLOGIA, BETHA, SIAPPA, E_E_L, TINUS  };
		NATUREZA_OPERACAO_IMUNE = new Padrao[]{ DSF, ABRASF, ABRASF_PONTA_GROSSA, GOVDIGITAL_OFFLINE,
				PUBLICA, NOTA_CONTROL, SIL_TECNOLOGIA, BETHA, E_E_L, TINUS };
		NATUREZA_OPERACAO_EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, 
				GOVDIGITAL_OFFLINE, NOTA_CONTROL, SIL_TECNOLOGIA, BETHA, GOVDIGITAL_OFFLINE, E_E_L, TINUS };
		NATUREZA_OPERACAO_EXIGIBILIDADE_PROCEDIMENTO_ADMINISTRATIVO = new Padrao[]{ ABRASF, ABRASF_PONTA_GROSSA, 
				GOVDIGITAL_OFFLINE, NOTA_CONTROL, SIL_TECNOLOGIA, BETHA, GOVDIGITAL_OFFLINE, E_E_L, TINUS };
		// GOVDIGITAL_OFFLINE is the only entry for the exigível and exportação options and shares
		// não incidente with BETHA.
		NATUREZA_OPERACAO_EXIGIVEL = new Padrao[]{ GOVDIGITAL_OFFLINE };
		NATUREZA_OPERACAO_NAO_INCIDENTE = new Padrao[]{ GOVDIGITAL_OFFLINE, BETHA };
		NATUREZA_OPERACAO_EXPORTACAO = new Padrao[]{ GOVDIGITAL_OFFLINE };
		// The sem dedução, com dedução de material and intermediação options hold DSF alone;
		// devolução/simples remessa adds NOTA_CONTROL and SIL_TECNOLOGIA.
		NATUREZA_OPERACAO_SEM_DEDUCAO = new Padrao[]{ DSF };
		NATUREZA_OPERACAO_COM_DEDUCAO_MATERIAL = new Padrao[]{ DSF };
		NATUREZA_OPERACAO_DEVOLUCAO_SIMPLES_REMESSA = new Padrao[]{ DSF, NOTA_CONTROL, SIL_TECNOLOGIA };
		NATUREZA_OPERACAO_INTERMEDIACAO = new Padrao[]{ DSF };
		NATUREZA_OPERACAO_ISS_FIXO = new Padrao[]{ PUBLICA, GOVERNA };
		NATUREZA_OPERACAO_ISS_RETIDO_PELO_TOMADOR_INTERMEDIARIO = new Padrao[]{ PUBLICA, SIMPLES_TEC };
		// PUBLICA is the only entry for this option and for each of the next six.
		NATUREZA_OPERACAO_IMUNE_ISENTA_OU_TRIBUTADA = new Padrao[]{ PUBLICA };
		NATUREZA_OPERACAO_MEI_SIMPLES_NACIONAL = new Padrao[]{ PUBLICA };
		NATUREZA_OPERACAO_ESCRITORIO_COMTABIL_SIMPLES_NACIONAL = new Padrao[]{ PUBLICA };
		NATUREZA_OPERACAO_ISS_RETIDO_PELO_TOMADOR_SIMPLES_NACIONAL = new Padrao[]{ PUBLICA };
		NATUREZA_OPERACAO_NAO_TRIBUTAVEL_NO_MUNICIPIO = new Padrao[]{ PUBLICA };
		NATUREZA_OPERACAO_NAO_TRIBUTAVEL_FORA_MUNICIPIO = new Padrao[]{ PUBLICA };
		NATUREZA_OPERACAO_IMUNE_ISENTA_NAO_TRIBUTADA_SIMPLES_NACIONAL = new Padrao[]{ PUBLICA };
		// THEMA is in each of the eleven options from here to the end of the natureza arrays, and
		// GOVERNA joins it in two of them.
		NATUREZA_OPERACAO_IMPOSTO_DEVIDO_NO_MUNICIPIO_OBRIGACAO_RETENCAO_NO_MUNICIPIO = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_DEVIDO_NO_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_NO_MUNICIPIO = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_PELO_REGIME_UNICO = new Padrao[]{ THEMA, GOVERNA };
		NATUREZA_OPERACAO_IMPOSTO_DEVIDO_MUNICIPIO_COM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO = new Padrao[]{ GOVERNA, THEMA };
		NATUREZA_OPERACAO_IMPOSTO_DEVIDO_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_DEVIDO_FORA_MUNICIPIO_COM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_DEVIDO_FORA_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_REGIME_UNICO_ARRECADACAO_SIMPLES_NACIONAL_FORA = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_NAO_TRIBUTAVEL_SERVICO_EXTERIOR = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_REGIME_UNICO_ARRECADACAO_SIMPLES_NACIONAL_EXTERIOR = new Padrao[]{ THEMA };
		NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_POR_GUIA_SEM_ESCRITURACAO = new Padrao[]{ THEMA };

		// CONSIST is named in five tributação options: não tributável, tributável fixo, retirada,
		// município and fora do município.
		TRIBUTACAO_ISENTA_ISS = new Padrao[]{ DSF, PRODAM, SIGISS, GOVERNA, GENERATIVA_OFFLINE };
		TRIBUTACAO_NAO_INCIDENCIA_MUNICIPIO = new Padrao[]{ DSF, GOVERNA };
		TRIBUTACAO_IMUNE = new Padrao[]{ SIGISS, GOVERNA, GENERATIVA_OFFLINE };
		TRIBUTACAO_EXIGIBILIDADE_SUSP_DEC_J_PROC_A = new Padrao[]{ DSF, GENERATIVA_OFFLINE };
		TRIBUTACAO_NAO_TRIBUTAVEL = new Padrao[]{ DSF, SIGISS, CONSIST };
		TRIBUTACAO_TRIBUTAVEL = new Padrao[]{ DSF, GOVERNA, GENERATIVA_OFFLINE, ASSESSOR_PUBLICO, E_GOVERNE, BETHA };
		TRIBUTACAO_TRIBUTAVEL_FIXO = new Padrao[]{ DSF, SIGISS, GOVERNA, CONSIST, GENERATIVA_OFFLINE };
		TRIBUTACAO_TTRIBUTAVEL_SN = new Padrao[]{ DSF, GOVERNA, GENERATIVA_OFFLINE, ARISS };
		TRIBUTACAO_MICROEMPREENDEDOR_INDIVIDUAL = new Padrao[]{ DSF, ARISS };
		TRIBUTACAO_CANCELADA = new Padrao[]{ SIGISS, GOVERNA, ASSESSOR_PUBLICO };
		TRIBUTACAO_RETIRADA = new Padrao[]{ SIGISS, GOVERNA, CONSIST, ARISS, BETHA };
		TRIBUTACAO_MUNICIPIO = new Padrao[]{ PRODAM, SIL_TECNOLOGIA, IPM, NOTA_CONTROL, CONSIST, ARISS };
		TRIBUTACAO_FORA_MUNICIPIO = new Padrao[]{ PRODAM, GOVERNA, CONSIST, NOTA_CONTROL, SIL_TECNOLOGIA, IPM, ARISS };
		TRIBUTACAO_ISS_SUSPENSO_DECISAO_JUDICIAL = new Padrao[]{ PRODAM };
		TRIBUTACAO_ESTIMADO = new Padrao[]{ GOVERNA };
		TRIBUTACAO_ISENCAO_PARCIAL = new Padrao[]{ GENERATIVA_OFFLINE };
		// This is the last assignment in the static block; after it every field holds its final
		// value for the life of the class.
		TRIBUTACAO_SUBSTITUICAO_TRIBUTARIA = new Padrao[]{ E_GOVERNE, BETHA };
	}

	
	
	private Padrao(String descricao, int codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}

	
	/**
	 * Returns the description, not the identifier, so concatenation, String.valueOf and printing
	 * show text such as E & L for E_E_L. To get back to a constant, use getCodigo with get, or
	 * name with valueOf.
	 */
	@Override
	public String toString() {
		return descricao;
	}

	
	/**
	 * Returns null both for a null argument and for a code no constant holds: get(5) is null,
	 * while get(12) returns ABRASF_2. The scan is linear over values(), which allocates a fresh
	 * array on each call, and stops at the first match.
	 */
	public static Padrao get(Integer codigo) {
		// This test must come first: the comparison below unboxes the argument, which would throw
		// NullPointerException on null.
		if(codigo == null) {
			return null;
		}
		Padrao[] todos = Padrao.values();
		// The loop runs in declaration order, so if two constants held the same code, the one
		// declared first would be returned.
		for(int i = 0; i < todos.length; i++) {
			Padrao aux = todos[i];
			// Comparing an int with an Integer unboxes the Integer and compares values, so two
			// distinct Integer objects holding 12 both match ABRASF_2.
			if(aux.codigo == codigo) {
				return aux;
			}
		}
		// Reached for codes no constant holds, such as 1, 2, 3, 5, 8, any negative value, and
		// anything above 53.
		return null;
	}

	
	/**
	 * The numeric key that get accepts. It is not the ordinal: SIMPLISS has code 9 but ordinal 4.
	 */
	public int getCodigo() {
		return codigo;
	}

	
	/**
	 * Returns the same text as toString. It repeats across constants, since BARUERI and
	 * BARUERI_OFFLINE both give BARUERI, so it cannot serve as a lookup key.
	 */
	public String getDescricao() {
		return descricao;
	}
}
