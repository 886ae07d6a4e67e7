package evtevex.laboratorio.financeiro.faturamento.integracao;

/**
 * Each constant is one NFS-e layout with a display text and a number. The static arrays below hold
 * sets of these constants, named by group letter and field.
 */
public enum Padrao {

	/**
	 * The number is not the ordinal and it skips values. For example, IPM is ordinal 1 but carries
	 * 4, and 1–3, 5 and 8 are unused. Anything that stores or matches these numbers must not rely
	 * on ordinal() or on position in values(). Reordering the constants changes only their
	 * ordinals. A new constant needs a number that is not already listed.
	 */
	ABRASF("ABRASF", 0),
	IPM("IPM", 4),
	OFFLINE("OFFLINE", 6),
	PRODAM("PRODAM", 7),
	SIMPLISS("SIMPLISS", 9),
	NOTA_CONTROL("NOTA CONTROL", 10),
	SIL_TECNOLOGIA("SIL TECNOLOGIA", 11),
	ABRASF_2("ABRASF 2", 12),
	PREFEITURA_MODERNA("PREFEITURA MODERNA", 13),
	FIORILLI("FIORILLI", 14),
	/**
	 * Descriptions with accented letters, here and in PORTAL FÁCIL, equal only text with the same
	 * accents in the same Unicode form. Unaccented input such as "ASSESSOR PUBLICO" will not
	 * match.
	 */
	ASSESSOR_PUBLICO("ASSESSOR PÚBLICO", 15),
	DSF("DSF", 16),
	E_GOVERNE("E-GOVERNE", 17),
	GOIANIA("GOIANIA", 18),
	ARISS("ARISS", 19),
	BETHA("BETHA", 20),
	PUBLICA("PUBLICA", 21),
	GOVDIGITAL_OFFLINE("GOVDIGITAL (OFFLINE)", 22),
	THEMA("THEMA", 23),
	RJ("RJ", 24),
	SIGISS("SIGISS", 25),
	GOVERNA("GOVERNA", 26),
	GENERATIVA_OFFLINE("GENERATIVA (OFFLINE)", 27),
	CONSIST("CONSIST", 28),
	EQUIPLANO("EQUIPLANO", 29),
	/**
	 * Shares the description "BARUERI" with BARUERI (50). A lookup by description text cannot tell
	 * the two apart; only the number can.
	 */
	BARUERI_OFFLINE("BARUERI", 30),
	FLORIANOPOLIS("FLORIANOPOLIS", 31),
	GIAP("GIAP", 32),
	TINUS("TINUS", 33),
	ISSE("ISSE", 34),
	INDAIATUBA_OFFLINE("INDAIATUBA (OFFLINE)", 35),
	PORTAL_PUBLICO("PORTAL PUBLICO", 36),
	E_CAUCAIA("E-CAUCAIA", 37),
	/**
	 * This description has no "(OFFLINE)" suffix, and neither does FGMAISS_OFFLINE's, while
	 * GOVDIGITAL_OFFLINE and INDAIATUBA_OFFLINE do carry it. Offline status therefore cannot be
	 * read from the description.
	 */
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
	BARUERI("BARUERI", 50),
	CECAM("CECAM", 51),
	PORTAL_FACIL("PORTAL FÁCIL", 52),
	ABRASF_PONTA_GROSSA("ABRASF PONTA GROSSA", 53);

	/**
	 * Field initializers run before a constructor body, so any assignment in the constructor
	 * replaces -1 and null. These values remain only where nothing assigns the field.
	 */
	private int codigo = -1;
	private String descricao = null;
	/**
	 * This is an instance field with a constant initializer, so every constant holds the same
	 * "1.4.2". It cannot differ from one layout to another.
	 */
	private final String versao = "1.4.2";

	/**
	 * There is no initializer, so this is null until something assigns it. Because it is public
	 * and not final, any class can replace or alter it, and callers must handle null.
	 */
	public static Padrao[] TODOS;

	/*
	 * GRUPO A - VERSAO, ID
	 */
	protected static Padrao[] GRUPO_A_OBRIGATORIO;
	/**
	 * None of these arrays has an initializer, so each one is null until assigned, and a
	 * membership check must allow for null. In an enum, protected grants access only within this
	 * package and to constant bodies, because the enum cannot be extended elsewhere.
	 */
	protected static Padrao[] GRUPO_A_VERSAO;
	protected static Padrao[] GRUPO_A_VERSAO_NAO_APLICA;
	protected static Padrao[] GRUPO_A_ID;
	protected static Padrao[] GRUPO_A_ID_NAO_APLICA;
	/*
	 * GRUPO B - DADOS E IDENTIFICAÇÃO DO RPS
	 */
	protected static Padrao[] GRUPO_B_OBRIGATORIO;
	protected static Padrao[] GRUPO_B_NUMERO;
	protected static Padrao[] GRUPO_B_NUMERO_NAO_APLICA;
	protected static Padrao[] GRUPO_B_SERIE;
	protected static Padrao[] GRUPO_B_SERIE_NAO_APLICA;
	protected static Padrao[] GRUPO_B_TIPO;
	protected static Padrao[] GRUPO_B_TIPO_NAO_APLICA;
	/*
	 * GRUPO C - DATA EMISSÃO E COMPETÊNCIA
	 */
	protected static Padrao[] GRUPO_C_OBRIGATORIO;
	protected static Padrao[] GRUPO_C_DATAEMISSAO;
	protected static Padrao[] GRUPO_C_DATAEMISSAO_NAO_APLICA;
	protected static Padrao[] GRUPO_C_COMPETENCIA;
	protected static Padrao[] GRUPO_C_COMPETENCIA_NAO_APLICA;
	/*
	 * GRUPO D - NATUREZA DA OPERAÇÃO
	 */
	protected static Padrao[] GRUPO_D_OBRIGATORIO;
	protected static Padrao[] GRUPO_D_NATUREZA_OPERACAO;
	protected static Padrao[] GRUPO_D_NATUREZA_OPERACAO_NAO_APLICA;
	/*
	 * GRUPO E - REGIME ESPECIAL DE TRIBUTAÇÃO
	 */
	protected static Padrao[] GRUPO_E_OBRIGATORIO;
	protected static Padrao[] GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO;
	protected static Padrao[] GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO_NAO_APLICA;
	/*
	 * GRUPO F - OPTANTE SIMPLES NACIONAL PARA PESSOA JURÍDICA
	 */
	protected static Padrao[] GRUPO_F_OBRIGATORIO;
	protected static Padrao[] GRUPO_F_OPTANTE_SIMPLES_NACIONAL;
	protected static Padrao[] GRUPO_F_OPTANTE_SIMPLES_NACIONAL_NAO_APLICA;
	/*
	 * GRUPO G - INCENTIVADOR CULTURAL E INCENTIVO FISCAL
	 */
	protected static Padrao[] GRUPO_G_OBRIGATORIO;
	protected static Padrao[] GRUPO_G_INCENTIVADOR_CULTURAL;
	protected static Padrao[] GRUPO_G_INCENTIVADOR_CULTURAL_NAO_APLICA;
	protected static Padrao[] GRUPO_G_INCENTIVO_FISCAL;
	protected static Padrao[] GRUPO_G_INCENTIVO_FISCAL_NAO_APLICA;
	/*
	 * GRUPO H - RPS SUBSTITUIDO / CANCELADO
	 */
	protected static Padrao[] GRUPO_H_OBRIGATORIO;
	protected static Padrao[] GRUPO_H_STATUS;
	protected static Padrao[] GRUPO_H_STATUS_NAO_APLICA;
	protected static Padrao[] GRUPO_H_MOTIVO_CANCELAMENTO;
	protected static Padrao[] GRUPO_H_MOTIVO_CANCELAMENTO_NAO_APLICA;
	/*
	 * GRUPO I - NFS-e SUBSTITUIDA
	 */
	protected static Padrao[] GRUPO_I_OBRIGATORIO;
	protected static Padrao[] GRUPO_I_NUMERO;
	protected static Padrao[] GRUPO_I_NUMERO_NAO_APLICA;
	protected static Padrao[] GRUPO_I_SERIE;
	protected static Padrao[] GRUPO_I_SERIE_NAO_APLICA;
	protected static Padrao[] GRUPO_I_TIPO;
	protected static Padrao[] GRUPO_I_TIPO_NAO_APLICA;
	protected static Padrao[] GRUPO_I_NUMERO_NFSE_SUBSTITUIDA;
	protected static Padrao[] GRUPO_I_NUMERO_NFSE_SUBSTITUIDA_NAO_APLICA;
	protected static Padrao[] GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA;
	protected static Padrao[] GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA_NAO_APLICA;
	/*
	 * GRUPO J - DADOS DO SERVIÇO
	 */
	protected static Padrao[] GRUPO_J_OBRIGATORIO;
	protected static Padrao[] GRUPO_J_ITEM_LISTA_SERVICO;
	protected static Padrao[] GRUPO_J_ITEM_LISTA_SERVICO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_CODIGO_CNAE;
	protected static Padrao[] GRUPO_J_CODIGO_CNAE_NAO_APLICA;
	protected static Padrao[] GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL;
	protected static Padrao[] GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL_NAO_APLICA;
	protected static Padrao[] GRUPO_J_DESCRICAO;
	protected static Padrao[] GRUPO_J_DESCRICAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_CODIGO_MUNICIPIO;
	protected static Padrao[] GRUPO_J_CODIGO_MUNICIPIO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO;
	protected static Padrao[] GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_TRIBUTACAO;
	protected static Padrao[] GRUPO_J_TRIBUTACAO_NAO_APLICA;
	protected static Padrao[] GRUPO_J_CODIGO_CFPS;
	protected static Padrao[] GRUPO_J_CODIGO_CFPS_NAO_APLICA;
	protected static Padrao[] GRUPO_J_TIPO_LANCAMENTO;
	protected static Padrao[] GRUPO_J_TIPO_LANCAMENTO_NAO_APLICA;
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
	protected static Padrao[] GRUPO_J1_LOGRADOURO;
	protected static Padrao[] GRUPO_J1_LOGRADOURO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_NUMERO;
	protected static Padrao[] GRUPO_J1_NUMERO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_COMPLEMENTO;
	protected static Padrao[] GRUPO_J1_COMPLEMENTO_NAO_APLICA;
	protected static Padrao[] GRUPO_J1_BAIRRO;
	protected static Padrao[] GRUPO_J1_BAIRRO_NAO_APLICA;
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
	 * Unlike the other pairs, this name is not the field above with _NAO_APLICA appended. A search
	 * for GRUPO_K2_DESCRICAO_NAO_APLICA will not find it, so change both together.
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

}
