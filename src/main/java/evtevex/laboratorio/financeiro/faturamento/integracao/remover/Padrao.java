package evtevex.laboratorio.financeiro.faturamento.integracao.remover;

/**
 * Define os padrões de envio de arquivos.
 */
public enum Padrao {

    /**
     * Codes are not contiguous and do not follow declaration order. ABRASF is 0, IPM is 4 and
     * OFFLINE is 6, so IPM has ordinal 1 but code 4. Anything that stores or compares a standard
     * must use codigo, never ordinal(). Inserting or reordering constants changes ordinals but not
     * codes.
     */
    ABRASF( "ABRASF" , 0 ),

    /**
     * The jump from 0 to 4 leaves codes 1 to 3 unused by any constant listed here. Do not reuse
     * them for a new constant without checking the values already stored elsewhere.
     */
    IPM( "IPM" , 4 ),

    OFFLINE( "OFFLINE" , 6 ),

    PRODAM( "PRODAM" , 7 ),

    SIMPLISS( "SIMPLISS" , 9 ),

    NOTA_CONTROL( "NOTA CONTROL" , 10 ),

    SIL_TECNOLOGIA( "SIL TECNOLOGIA" , 11 ),

    ABRASF_2( "ABRASF 2" , 12 ),

    PREFEITURA_MODERNA( "PREFEITURA MODERNA" , 13 ),

    FIORILLI( "FIORILLI" , 14 ),

    ASSESSOR_PUBLICO( "ASSESSOR PÚBLICO" , 15 ),

    DSF( "DSF" , 16 ),

    E_GOVERNE( "E-GOVERNE" , 17 ),

    GOIANIA( "GOIANIA" , 18 ),

    ARISS( "ARISS" , 19 ),

    BETHA( "BETHA" , 20 ),

    PUBLICA( "PUBLICA" , 21 ),

    GOVDIGITAL_OFFLINE( "GOVDIGITAL (OFFLINE)" , 22 ),

    THEMA( "THEMA" , 23 ),

    RJ( "RJ" , 24 ),

    SIGISS( "SIGISS" , 25 ),

    GOVERNA( "GOVERNA" , 26 ),

    GENERATIVA_OFFLINE( "GENERATIVA (OFFLINE)" , 27 ),

    CONSIST( "CONSIST" , 28 ),

    EQUIPLANO( "EQUIPLANO" , 29 ),

    /**
     * BARUERI_OFFLINE (30) and BARUERI (50) have the same description, "BARUERI". A lookup by
     * descricao cannot tell them apart, so only codigo or the constant itself identifies one.
     */
    BARUERI_OFFLINE( "BARUERI" , 30 ),

    FLORIANOPOLIS( "FLORIANOPOLIS" , 31 ),

    GIAP( "GIAP" , 32 ),

    TINUS( "TINUS" , 33 ),

    ISSE( "ISSE" , 34 ),

    INDAIATUBA_OFFLINE( "INDAIATUBA (OFFLINE)" , 35 ),

    PORTAL_PUBLICO( "PORTAL PUBLICO" , 36 ),

    E_CAUCAIA( "E-CAUCAIA" , 37 ),

    /**
     * The description is not built from the constant name. This constant ends in _OFFLINE, but its
     * text is just "GEISSWEB", and FGMAISS_OFFLINE is the same. Filtering offline standards by
     * description text misses these.
     */
    GEISSWEB_OFFLINE( "GEISSWEB" , 38 ),

    INFINITY( "INFINITY" , 39 ),

    MEMORY( "MEMORY" , 40 ),

    PRESCON( "PRESCON" , 41 ),

    FGMAISS_OFFLINE( "FGMAISS" , 42 ),

    SIL_TECNOLOGIA_OFFLINE( "SIL TECNOLOGIA (OFFLINE)" , 43 ),

    JOINVILLE_OFFLINE( "JOINVILLE (OFFLINE)" , 44 ),

    P_PUBLICO_OFFLINE( "P PUBLICO (OFFLINE)" , 45 ),

    SIMPLES_TEC( "SIMPLES TEC" , 46 ),

    BRASILIA( "BRASILIAL" , 47 ),

    E_E_L( "E & L" , 48 ),

    SIAPPA( "SIAPPA" , 49 ),

    BARUERI( "BARUERI" , 50 ),

    CECAM( "CECAM" , 51 ),

    /**
     * 52 is the highest code in use. A new constant needs a code not already taken, because codes
     * are not checked for uniqueness here.
     */
    PORTAL_FACIL( "PORTAL FÁCIL" , 52 );

    /**
     * -1 and null are the values before a constant's own code and description are set. No constant
     * listed here uses -1, so -1 can only mean "not set".
     */
    private int codigo = -1;

    private String descricao = null;

    /**
     * This is an instance field initialised to a constant string, so every standard reports the
     * same version. Changing it affects them all at once.
     */
    private final String versao = "1.4.2";

    /**
     * This is public, static and not final, so any class can replace the array or overwrite its
     * elements. Code that reads it depends on it having been filled before use.
     */
    public static Padrao[] TODOS;

    // Padrões a que se aplica cada grupo e campo do arquivo
    protected static Padrao[] GRUPO_A_OBRIGATORIO;

    /**
     * Each field of the file has a pair of arrays. The plain one lists the standards where the
     * field applies, and the _NAO_APLICA one lists those where it does not. A standard should
     * appear in at most one array of a pair, or its treatment depends on which array is checked
     * first.
     */
    protected static Padrao[] GRUPO_A_VERSAO;

    protected static Padrao[] GRUPO_A_VERSAO_NAO_APLICA;

    protected static Padrao[] GRUPO_A_ID;

    protected static Padrao[] GRUPO_A_ID_NAO_APLICA;

    /**
     * Each letter starts a group of the file. The _OBRIGATORIO array of a group lists the
     * standards for which that whole group must be present, separately from the per-field arrays
     * that follow.
     */
    protected static Padrao[] GRUPO_B_OBRIGATORIO;

    protected static Padrao[] GRUPO_B_NUMERO;

    protected static Padrao[] GRUPO_B_NUMERO_NAO_APLICA;

    protected static Padrao[] GRUPO_B_SERIE;

    protected static Padrao[] GRUPO_B_SERIE_NAO_APLICA;

    protected static Padrao[] GRUPO_B_TIPO;

    protected static Padrao[] GRUPO_B_TIPO_NAO_APLICA;

    protected static Padrao[] GRUPO_C_OBRIGATORIO;

    protected static Padrao[] GRUPO_C_DATAEMISSAO;

    protected static Padrao[] GRUPO_C_DATAEMISSAO_NAO_APLICA;

    protected static Padrao[] GRUPO_C_COMPETENCIA;

    protected static Padrao[] GRUPO_C_COMPETENCIA_NAO_APLICA;

    protected static Padrao[] GRUPO_D_OBRIGATORIO;

    protected static Padrao[] GRUPO_D_NATUREZA_OPERACAO;

    protected static Padrao[] GRUPO_D_NATUREZA_OPERACAO_NAO_APLICA;

    protected static Padrao[] GRUPO_E_OBRIGATORIO;

    protected static Padrao[] GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO;

    protected static Padrao[] GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO_NAO_APLICA;

    protected static Padrao[] GRUPO_F_OBRIGATORIO;

    protected static Padrao[] GRUPO_F_OPTANTE_SIMPLES_NACIONAL;

    protected static Padrao[] GRUPO_F_OPTANTE_SIMPLES_NACIONAL_NAO_APLICA;

    protected static Padrao[] GRUPO_G_OBRIGATORIO;

    protected static Padrao[] GRUPO_G_INCENTIVADOR_CULTURAL;

    protected static Padrao[] GRUPO_G_INCENTIVADOR_CULTURAL_NAO_APLICA;

    protected static Padrao[] GRUPO_G_INCENTIVO_FISCAL;

    protected static Padrao[] GRUPO_G_INCENTIVO_FISCAL_NAO_APLICA;

    protected static Padrao[] GRUPO_H_OBRIGATORIO;

    protected static Padrao[] GRUPO_H_STATUS;

    protected static Padrao[] GRUPO_H_STATUS_NAO_APLICA;

    protected static Padrao[] GRUPO_H_MOTIVO_CANCELAMENTO;

    protected static Padrao[] GRUPO_H_MOTIVO_CANCELAMENTO_NAO_APLICA;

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

    /**
     * J1 groups address fields (street, number, complement, district, municipality, state,
     * postcode) that sit under group J. It has its own _OBRIGATORIO array, so a standard can
     * require J without requiring J1.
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

    /**
     * KD and KI each have one field named like the group itself. For them the field array and the
     * group array are separate lists and have to be kept consistent by hand.
     */
    protected static Padrao[] GRUPO_KD_OBRIGATORIO;

    protected static Padrao[] GRUPO_KD_KD;

    protected static Padrao[] GRUPO_KD_KD_NAO_APLICA;

    /**
     * K1 holds the fields of a deduction, and K2 holds the fields of a service item. Each has its
     * own _OBRIGATORIO array, separate from group K.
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

    protected static Padrao[] GRUPO_KI_OBRIGATORIO;

    protected static Padrao[] GRUPO_KI_KI;

    protected static Padrao[] GRUPO_KI_KI_NAO_APLICA;

    protected static Padrao[] GRUPO_K2_OBRIGATORIO;

    protected static Padrao[] GRUPO_K2_DESCRICAO;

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

    protected static Padrao[] GRUPO_L_OBRIGATORIO;

    protected static Padrao[] GRUPO_L_CNPJ;

    protected static Padrao[] GRUPO_L_CNPJ_NAO_APLICA;

    /**
     * Group L starts with CNPJ and the municipal registration. Like the arrays above, these are
     * plain static references with nothing assigned in this declaration.
     */
    protected static Padrao[] GRUPO_L_INSCRICAO_MUNICIPAL;

}
