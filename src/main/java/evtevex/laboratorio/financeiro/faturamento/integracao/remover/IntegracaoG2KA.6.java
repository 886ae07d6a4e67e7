package evtevex.laboratorio.financeiro.faturamento.integracao.remover;

// This file holds part of the class IntegracaoG2KA. It defines the nested group classes, from GrupoK1 to GrupoM,
// with their fields and field orders, and the nested enum for special borrower situations, with value checks.
// It uses these members, declared elsewhere:
// public enum Tributavel implements DadosEspeciaisCombo
// public class Campo
// class Grupo
public class IntegracaoG2KA 
{
    /**
     * Both fields are read by the nested groups. GrupoK2's tributavel check uses padrao when it
     * validates, and GrupoM's constructor uses isPessoaFisica when it is built.
     */
    private Padrao            padrao            = null;
    private boolean           isPessoaFisica    = false;
    
    /**
     * GrupoM checks only codigo. toString returns the description, so a display shows "Órgão do
     * Poder Executivo" rather than the constant name. No constant passes padroes, so each one gets
     * an empty array from the varargs.
     */
    private enum SituacaoEspecialTomador
    {
        Outros                      ("Outros", 0),
        Sus                         ("SUS", 1),
        OrgaoPoderExecutivo         ("Órgão do Poder Executivo", 2),
        Bancos                      ("Bancos", 3),
        ComercioIndustria           ("Comércio/Indústria", 4),
        PoderLegislativoJudiciario  ("Poder Legislativo/Judiciário", 5);

        /**
         * These defaults are always replaced by the constructor.
         */
        int    codigo    = -1;
        String descricao = null;
        Padrao [] padroes  = null;

        /**
         * descricao comes first and codigo second, the reverse of the order in which the fields
         * are declared.
         */
        SituacaoEspecialTomador (String descricao, int codigo, Padrao... padroes)
        {
            this.descricao = descricao;
            this.codigo    = codigo;
            this.padroes   = padroes;    
        }
        public String toString() { return descricao; }
    }
    
    /**
     * The groups are inner classes, so each one needs an IntegracaoG2KA instance and reads that
     * instance's fields.
     */
    class GrupoK1 extends Grupo
    {
        Campo deducaoPor = new Campo ( "DeducaoPor", "Dedução Por", 3, 0, 20, null,
        				Padrao.GRUPO_K1_DEDUCAO_POR,
        				Padrao.GRUPO_K1_DEDUCAO_POR_NAO_APLICA )
        {
        	// Matching ignores case, so "percentual" and "VALOR" also pass. Any other text fails
        	// when the field is obligatory.
        	private String [] valoresValidos = { "Percentual", "Valor" };
            public boolean validarValor()
            {
                // A field that is not obligatory accepts any value, even one outside the list.
                if ( !isObrigatorio() ) return true;
                for ( int i = 0; i < valoresValidos.length; i++ )
                    if ( getValor().toString().equalsIgnoreCase ( valoresValidos[i].toString() ) ) return true;
                return false;
            }
        };
        Campo tipoDeducao = new Campo ( "TipoDeducao", "Tipo de Dedução", 3, 0, 255, null,
        				Padrao.GRUPO_K1_TIPO_DEDUCAO,
        				Padrao.GRUPO_K1_TIPO_DEDUCAO_NAO_APLICA )
        {
        	// The empty string is in the list, so an obligatory field still passes when left
        	// blank.
        	private String [] valoresValidos = { "Despesas com Materiais", "Despesas com Sub-empreitada", "" };
            public boolean validarValor()
            {
                if ( !isObrigatorio() ) return true;
                for ( int i = 0; i < valoresValidos.length; i++ )
                    if ( getValor().toString().equalsIgnoreCase ( valoresValidos[i].toString() ) ) return true;
                return false;
            }
        };
        Campo cpfCnpjReferencia    = new Campo ( "CPFCNPJReferencia", "CPF ou CNPJ do Fornecedor ou Prestador do Serviço", 3, null, 14, null,
        				Padrao.GRUPO_K1_CPF_CNPJ_REFERENCIA,
        				Padrao.GRUPO_K1_CPF_CNPJ_REFERENCIA_NAO_APLICA );
        Campo numeroNFReferencia   = new Campo ( "NumeroNFReferencia", "Número da Nota Fiscal de Referência", 1, null, 10, null,
        				Padrao.GRUPO_K1_NUMERO_NF_REFERENCIA,
        				Padrao.GRUPO_K1_NUMERO_NF_REFERENCIA_NAO_APLICA );
        Campo valorTotalReferencia = new Campo ( "ValorTotalReferencia", "Valor total de Nota Fiscal de Referência", 2, 15, 2, null,
        				Padrao.GRUPO_K1_VALOR_TOTAL_REFERENCIA,
        				Padrao.GRUPO_K1_VALOR_TOTAL_REFERENCIA_NAO_APLICA );
        Campo percentualDeduzir    = new Campo ( "PercentualDeduzir", "Percentual a Deduzir", 10, 5, 2, null,
        				Padrao.GRUPO_K1_PERCENTUAL_DEDUZIR,
        				Padrao.GRUPO_K1_PERCENTUAL_DEDUZIR_NAO_APLICA );
        Campo valorDeduzir         = new Campo ( "ValorDeduzir", "Valor a ser Deduzido", 2, 15, 2, null,
        				Padrao.GRUPO_K1_VALOR_DEDUZIR,
        				Padrao.GRUPO_K1_VALOR_DEDUZIR_NAO_APLICA );
        /**
         * Names the group K1 and fixes its seven fields in the order they are declared.
         */
        public GrupoK1()
        {
            super();
            nomeGrupo  = "K1";
            // The array order is the field order of the group. Reordering a field here, or leaving
            // it out, changes that order even though the field is still declared above.
            ordemCampos = new Campo [] { deducaoPor, tipoDeducao, cpfCnpjReferencia, numeroNFReferencia, valorTotalReferencia, percentualDeduzir, valorDeduzir };
            padroes    = Padrao.GRUPO_K1_OBRIGATORIO;
        }
    }    		
    /**
     * This group holds only the KI field.
     */
    class GrupoKI extends Grupo
    {
        Campo ki = new Campo ( "KI", "Registro agrupador de itens do RPS", 3, 0, 0, null,
        				Padrao.GRUPO_KI_KI,
        				Padrao.GRUPO_KI_KI_NAO_APLICA );
        public GrupoKI()
        {
            super();
            nomeGrupo  = "KI";
            ordemCampos = new Campo [] { ki };
            padroes    = Padrao.GRUPO_KI_OBRIGATORIO;
        }
    }    		
    class GrupoK2 extends Grupo
    {
        Campo descricaoServico             = new Campo ( "DescricaoServico", "Descrição do Serviço", 3, 80, 255, null,
        				Padrao.TODOS,
        				Padrao.GRUPO_K2_DESCRICAO_SERVICO_NAO_APLICA );
        Campo quantidade                   = new Campo ( "Quantidade", "Quantidade do serviço tomado", 1, 15, 4, null,
        				Padrao.GRUPO_K2_QUANTIDADE,
        				Padrao.GRUPO_K2_QUANTIDADE_NAO_APLICA );
        Campo valorUnitario                = new Campo ( "ValorUnitario", "Valor Unitário", 1, 16, 4, null,
        				Padrao.GRUPO_K2_VALOR_UNITARIO,
        				Padrao.GRUPO_K2_VALOR_UNITARIO_NAO_APLICA );
        Campo valorTotal                   = new Campo ( "ValorTotal", "Valor total do serviço", 1, 15, 4, null,
        				Padrao.GRUPO_K2_VALOR_TOTAL,
        				Padrao.GRUPO_K2_VALOR_TOTAL_NAO_APLICA );
        Campo tributavel                   = new Campo ( "Tributavel", "Tributável", 3, 1, 3, null,
        				Padrao.GRUPO_K2_TRIBUTAVEL,
        				Padrao.GRUPO_K2_TRIBUTAVEL_NAO_APLICA )
        {
            public boolean validarValor()
            {
                // As in GrupoK1, a field that is not obligatory skips the code check entirely.
                if ( !isObrigatorio() ) return true;
                // The value is compared, ignoring case, with each Tributavel codigo. The first
                // entry whose codigo matches decides the result, and a code that matches no entry
                // fails.
                for ( int i = 0; i < Tributavel.values().length; i++ )
                {
                    Tributavel tri = Tributavel.values()[i];
                    if ( getValor().toString().equalsIgnoreCase ( tri.codigo ) )
                    {
                        // A matching code passes only if the outer padrao is one of that entry's
                        // padroes. padrao is read from the enclosing instance at validation time,
                        // so the same value can pass or fail depending on the padrao set then. A
                        // later entry with the same codigo is never tried.
                        for ( int j = 0; j < tri.padroes.length; j++ )
                            if ( tri.padroes[j] == IntegracaoG2KA.this.padrao ) return true; 
                        return false;
                    }
                }
                return false;
            }
        };
        /**
         * Unlike most fields, this one passes null in the slot where the others give their own
         * Padrao constant. justificativaDeducao does the same.
         */
        Campo valorDeduzir                 = new Campo ( "ValorDeduzir", "Valor da dedução", 2, 15, 2, null,
        				null,
        				Padrao.GRUPO_K2_VALOR_DEDUZIR_NAO_APLICA );
        Campo valorISSRetido               = new Campo ( "ValorISSRetido", "Valor do ISS Retido na Fonte", 2, 15, 2, null,
        				Padrao.GRUPO_K2_VALOR_ISS_RETIDO,
        				Padrao.GRUPO_K2_VALOR_ISS_RETIDO_NAO_APLICA );
        Campo codigoMunicipioPrestacao     = new Campo ( "CodigoMunicipioPrestacao", "Código da cidade onde o serviço foi prestado", 1, null, 9, null,
        				Padrao.GRUPO_K2_CODIGO_MUNICIPIO_PRESTACAO,
        				Padrao.GRUPO_K2_CODIGO_MUNICIPIO_PRESTACAO_NAO_APLICA );
        Campo codigoItemListaServico       = new Campo ( "CodigoItemListaServico", "Código do subitem da lista de serviço", 1, null, 9, null,
        				Padrao.GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO,
        				Padrao.GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO_NAO_APLICA );
        Campo aliquotaItemListaServico     = new Campo ( "AliquotaItemListaServico", "Alíquota que irá incidir sobre a base de cálculo", 10, 15, 2, null,
        				Padrao.GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO,
        				Padrao.GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO_NAO_APLICA );
        Campo unidadeItemServico           = new Campo ( "UnidadeItemServico", "Unidade do Item de Serviço", 3, 2, 5, null,
        				Padrao.GRUPO_K2_UNIDADE_ITEM_SERVICO,
        				Padrao.GRUPO_K2_UNIDADE_ITEM_SERVICO_NAO_APLICA );
        Campo codigoUnidadeItemServico     = new Campo ( "CodigoUnidadeItemServico", "Código da Unidade do Item de Serviço", 1, null, 9, null,
        				Padrao.GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO,
        				Padrao.GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO_NAO_APLICA );
        Campo baseCalculo                  = new Campo ( "BaseCalculo", "Base de cálculo do Serviço", 1, 10, 2, null,
        				Padrao.GRUPO_K2_BASE_CALCULO,
        				Padrao.GRUPO_K2_BASE_CALCULO_NAO_APLICA );
        Campo valorIss                     = new Campo ( "valorIss", "Valor de ISS do Serviço", 1, 10, 2, null,
        				Padrao.GRUPO_K2_VALOR_ISS,
        				Padrao.GRUPO_K2_VALOR_ISS_NAO_APLICA );
        Campo justificativaDeducao         = new Campo ( "JustificativaDeducao", "Justificativa do valor da dedução", 3, 0, 1000, null,
        				null,
        				Padrao.GRUPO_K2_JUSTIFICATIVA_DEDUCAO_NAO_APLICA );
        Campo codigoTributacaoMunicipio    = new Campo ( "CodigoTributacaoMunicipio", "Código de Tributação", 3, 0, 20, null,
        				Padrao.GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO,
        				Padrao.GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO_NAO_APLICA );
        Campo codigoCNAE                   = new Campo ( "CodigoCNAE", "Código CNAE", 1, null, 7, null,
        				Padrao.GRUPO_K2_CODIGO_CNAE,
        				Padrao.GRUPO_K2_CODIGO_CNAE_NAO_APLICA );
        public GrupoK2()
        {
            super();
            nomeGrupo  = "K2";
            // As in the other groups, a field declared above but left out of this array is not
            // part of the order.
            ordemCampos = new Campo [] { descricaoServico, quantidade, valorUnitario, valorTotal, tributavel, valorDeduzir,
                valorISSRetido, codigoMunicipioPrestacao, codigoItemListaServico, aliquotaItemListaServico, unidadeItemServico,
                codigoUnidadeItemServico, baseCalculo, valorIss, justificativaDeducao, codigoTributacaoMunicipio, codigoCNAE };
            padroes    = Padrao.GRUPO_K2_OBRIGATORIO;
        }
    }    		
    class GrupoL extends Grupo
    {
        Campo cnpj                         = new Campo ( "Cnpj", "CNPJ do Prestador", 7, null, 14, null,
        				Padrao.GRUPO_L_CNPJ,
        				Padrao.GRUPO_L_CNPJ_NAO_APLICA );
        Campo inscricaoMunicipal           = new Campo ( "InscricaoMunicipal", "Inscrição Municipal do Prestador", 3, null, 15, null,
        				Padrao.GRUPO_L_INSCRICAO_MUNICIPAL,
        				Padrao.GRUPO_L_INSCRICAO_MUNICIPAL_NAO_APLICA );
        Campo seriePrestacao               = new Campo ( "SeriePrestacao", "Série de Prestação", 1, null, 2, null,
        				Padrao.GRUPO_L_SERIE_PRESTACAO,
        				Padrao.GRUPO_L_SERIE_PRESTACAO_NAO_APLICA );
        Campo razaoSocialPrestador         = new Campo ( "RazaoSocialPrestador", "Razão Social do Prestador", 3, 60, 120, null,
        				Padrao.GRUPO_L_RAZAO_SOCIAL_PRESTADOR,
        				Padrao.GRUPO_L_RAZAO_SOCIAL_PRESTADOR_NAO_APLICA );
        Campo dddPrestador                 = new Campo ( "DDDPrestador", "DDD do Telefone do Prestador", 1, null, 3, null,
        				Padrao.GRUPO_L_DDD_PRESTADOR,
        				Padrao.GRUPO_L_DDD_PRESTADOR_NAO_APLICA );
        Campo telefonePrestador            = new Campo ( "TelefonePrestador", "Telefone do Prestador", 3, null, 8, null,
        				Padrao.GRUPO_L_TELEFONE_PRESTADOR,
        				Padrao.GRUPO_L_TELEFONE_PRESTADOR_NAO_APLICA );
        Campo dataAdesaoSN                 = new Campo ( "DataAdesaoSN", "Data de Adesão ao Simples Nacional", 4, null, null, null,
        				Padrao.GRUPO_L_DATA_ADESAO_SN,
        				Padrao.GRUPO_L_DATA_ADESAO_SN_NAO_APLICA );
        Campo email                        = new Campo ( "Email", "E-mail do Prestador", 15, 0, 80, null,
        				Padrao.GRUPO_L_EMAIL,
        				Padrao.GRUPO_L_EMAIL_NAO_APLICA );
        Campo nomeFantasia                 = new Campo ( "NomeFantasia", "Nome Fantasia do Prestador", 3, null, 60, null,
        				Padrao.GRUPO_L_NOME_FANTASIA,
        				Padrao.GRUPO_L_NOME_FANTAISA_NAO_APLICA );
        Campo aEDF                         = new Campo ( "AEDF", "Autorização Emissão Documento Fiscal", 3, null, 6, null,
        				Padrao.GRUPO_L_AEDF,
        				Padrao.GRUPO_L_AEDF_NAO_APLICA );
        Campo inscricaoEstadual            = new Campo ( "InscricaoEstadual", "Inscrição Estadual do Prestador do Serviço", 3, 8, 20, null,
        				Padrao.GRUPO_L_INSCRICAO_ESTADUAL,
        				Padrao.GRUPO_L_INSCRICAO_ESTADUAL_NAO_APLICA );
        public GrupoL()
        {
            super();
            nomeGrupo  = "L";
            ordemCampos = new Campo [] { cnpj, inscricaoMunicipal, seriePrestacao, razaoSocialPrestador, dddPrestador,
                telefonePrestador, dataAdesaoSN, email, nomeFantasia, aEDF, inscricaoEstadual };
            padroes    = Padrao.GRUPO_L_OBRIGATORIO;
        }
    }
    class GrupoL1 extends Grupo
    {
        Campo logradouro                   = new Campo ( "Logradouro", "Logradouro do Prestador", 3, 0, 125, null,
        				Padrao.GRUPO_L1_LOGRADOURO,
        				Padrao.GRUPO_L1_LOGRADOURO_NAO_APLICA );
        Campo numero                       = new Campo ( "Numero", "Número do Endereço", 3, 0, 10, null,
        				Padrao.GRUPO_L1_NUMERO,
        				Padrao.GRUPO_L1_NUMERO_NAO_APLICA );
        Campo complemento                  = new Campo ( "Complemento", "Complemento do Endereço do Prestador", 3, 0, 60, null,
        				Padrao.GRUPO_L1_COMPLEMENTO,
        				Padrao.GRUPO_L1_COMPLEMENTO_NAO_APLICA );
        Campo bairro                       = new Campo ( "Bairro", "Bairro do Endereço", 3, 0, 60, null,
        				Padrao.GRUPO_L1_BAIRRO,
        				Padrao.GRUPO_L1_BAIRRO_NAO_APLICA );
        Campo codigoMunicipio              = new Campo ( "CodigoMunicipio", "Código do Município (IBGE)", 1, null, 7, null,
        				Padrao.GRUPO_L1_CODIGO_MUNICIPIO,
        				Padrao.GRUPO_L1_CODIGO_MUNICIPIO_NAO_APLICA );
        Campo uf                           = new Campo ( "Uf", "Sigla da Unidade Federativa", 3, null, 2, null,
        				Padrao.GRUPO_L1_UF,
        				Padrao.GRUPO_L1_UF_NAO_APLICA );
        Campo cep                          = new Campo ( "Cep", "Número do Cep", 9, null, 8, null,
        				Padrao.GRUPO_L1_CEP,
        				Padrao.GRUPO_L1_CEP_NAO_APLICA );
        Campo tipoLogradouro               = new Campo ( "TipoLogradouro", "Tipo de Logradouro do Prestador", 3, 3, 10, null,
        				Padrao.GRUPO_L1_TIPO_LOGRADOURO,
        				Padrao.GRUPO_L1_TIPO_LOGRADOURO_NAO_APLICA );
        public GrupoL1()
        {
            super();
            nomeGrupo  = "L1";
            ordemCampos = new Campo [] { logradouro, numero, complemento, bairro, codigoMunicipio, uf, cep, tipoLogradouro };
            padroes    = Padrao.GRUPO_L1_OBRIGATORIO;
        }
    }    		
    class GrupoM extends Grupo
    {
        Campo cpf                          = new Campo ( "Cpf", "CPF do tomador", 8, null, 11, null,
        				Padrao.GRUPO_M_CPF,
        				Padrao.GRUPO_M_CPF_NAO_APLICA );
        Campo cnpj                         = new Campo ( "Cnpj", "CNPJ do tomador", 7, null, 14, null,
        				Padrao.GRUPO_M_CNPJ,
        				Padrao.GRUPO_M_CNPJ_NAO_APLICA );
        Campo inscricaoMunicipal           = new Campo ( "InscricaoMunicipal", "Inscrição Municipal do tomador", 3, null, 25, null,
        				Padrao.GRUPO_M_INSCRICAO_MUNICIPAL,
        				Padrao.GRUPO_M_INSCRICAO_MUNICIPAL_NAO_APLICA );
        Campo razaoSocial                  = new Campo ( "RazaoSocial", "Razão Social do Tomador", 3, null, 120, null,
        				Padrao.GRUPO_M_RAZAO_SOCIAL,
        				Padrao.GRUPO_M_RAZAO_SOCIAL_NAO_APLICA );
        Campo nomeFantasia                 = new Campo ( "NomeFantasia", "Sobrenome ou Nome Fantasia do Tomador do Serviço", 3, null, 100, null,
        				Padrao.GRUPO_M_NOME_FANTASIA,
        				Padrao.GRUPO_M_NOME_FANTASIA_NAO_APLICA );
        Campo inscricaoEstadual            = new Campo ( "InscricaoEstadual", "Inscrição Estadual do Tomador do Serviço", 3, 8, 20, null,
        				Padrao.GRUPO_M_INSCRICAO_ESTADUAL,
        				Padrao.GRUPO_M_INSCRICAO_ESTADUAL_NAO_APLICA );
        Campo inscricaoMunicipalSubstituto = new Campo ( "InscricaoMunicipalSubstituto", "Inscrição Municipal do Tomador Substituto", 3, null, 15, null,
        				Padrao.GRUPO_M_INSCRICAO_MUNICIPAL_SUBSTITUTO,
        				Padrao.GRUPO_M_INSCRICAO_MUNICIPAL_SUBSTITUTO_NAO_APLICA );
        Campo situacaoEspecialTomador      = new Campo ( "SituacaoEspecialTomador", "Situação Especial do Tomador", 1, null, 1, null,
        				Padrao.GRUPO_M_SITUACAO_ESPECIAL_TOMADOR,
        				Padrao.GRUPO_M_SITUACAO_ESPECIAL_TOMADOR_NAO_APLICA )
        {
            public boolean validarValor()
            {
                // A field that is not obligatory returns before parsing, so non-numeric text only
                // throws when the field is obligatory.
                if ( !isObrigatorio() ) return true;
                for ( int i = 0; i < SituacaoEspecialTomador.values().length; i++ )
                    if ( SituacaoEspecialTomador.values()[i].codigo == Integer.parseInt ( getValor().toString() ) ) return true;
                return false;
            }
        };
        Campo tomadorEstrangeiro           = new Campo ( "TomadorEstrangeiro", "Tomador Estrangeiro", 100, null, 1, null,
        				Padrao.GRUPO_M_TOMADOR_ESTRANGEIRO,
        				Padrao.GRUPO_M_TOMADOR_ESTRANGEIRO_NAO_APLICA );
        Campo tomadorNaoIdentificado       = new Campo ( "TomadorNaoIdentificado", "Tomador Não Identificado", 100, null, 1, null,
        				Padrao.GRUPO_M_TOMADOR_NAO_IDENTIFICADO,
        				Padrao.GRUPO_M_TOMADOR_NAO_IDENTIFICADO_NAO_APLICA );
        public GrupoM()
        {
            super();
            // The choice reads isPessoaFisica when the group is built, so the flag must be set
            // before a GrupoM is created; changing it later leaves existing groups as they are.
            // For a natural person the CNPJ field loses its obrigatorio value, otherwise the CPF
            // field does, so only one of the two keeps it.
            if ( IntegracaoG2KA.this.isPessoaFisica ) cnpj.obrigatorio = null;
            else                                      cpf.obrigatorio  = null;
            nomeGrupo      = "M";
            // cpf comes before cnpj in the order, whichever of the two keeps its obrigatorio
            // value.
            ordemCampos    = new Campo [] { cpf, cnpj, inscricaoMunicipal, razaoSocial, nomeFantasia,
                inscricaoEstadual, inscricaoMunicipalSubstituto, situacaoEspecialTomador, tomadorEstrangeiro,
                tomadorNaoIdentificado };
            padroes        = Padrao.GRUPO_M_OBRIGATORIO;            
        }
    }    		
}
