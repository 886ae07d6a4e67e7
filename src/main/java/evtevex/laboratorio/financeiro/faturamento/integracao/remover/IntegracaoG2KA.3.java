package evtevex.laboratorio.financeiro.faturamento.integracao.remover;

import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;
import java.util.ArrayList;

/**
 * Code tables for this integration. Each enum pairs a description, returned by toString, with a
 * code. Most also list the Padrao values under which an entry is offered.
 */
public class IntegracaoG2KA {
    private Padrao padrao = null;

    public enum RegimeEspecialTributacao implements DadosEspeciaisCombo {

        /**
         * Lookups match on codigo, never on ordinal or declaration order, so codes must stay
         * unique within the enum. With a duplicate, get would only ever return the first declared
         * constant.
         */
        TributacaoNormal("Tributação Normal", 0, Padrao.E_E_L
        ), MicroempresaMunicipal("Microempresa Municipal", 1, Padrao.TODOS
        ), Estimativa("Estimativa", 2, Padrao.TODOS
        ), SociedadeProfissionais("Sociedade de Profissionais", 3, Padrao.TODOS
        ), Cooperativa("Cooperativa", 4, Padrao.TODOS
        ), MicroempresarioIndividual("Microempresário Individual", 5, Padrao.TODOS
        ), MicroempresarioEmpresaPequenoPorte("Microempresário e Empresa de Pequeno Porte", 6, Padrao.TODOS
        ), Autonomo("Autônomo", 7, Padrao.E_E_L
        );
        /**
         * The -1 default is always overwritten by the constructor.
         */
        public int codigo = -1;
        String descricao = null;
        Padrao[] padroes = null;

        RegimeEspecialTributacao(String descricao, int codigo, Padrao... padroes) {
            this.descricao = descricao;
            this.codigo = codigo;
            this.padroes = padroes;
        }

        /**
         * This returns the description, not the code. Printing a constant shows text such as
         * "Estimativa", and that text does not match in either get method.
         */
        public String toString() {
            return descricao;
        }

        /**
         * This is a linear scan that returns null for an unknown code rather than throwing, so
         * callers must check for null.
         */
        public static RegimeEspecialTributacao get(int codigo) {
            RegimeEspecialTributacao[] todos = RegimeEspecialTributacao.values();
            for (int i = 0; i < todos.length; i++) {
                RegimeEspecialTributacao aux = todos[i];
                if (aux.codigo == codigo) {
                    return aux;
                }
            }
            return null;
        }

        public static RegimeEspecialTributacao[] getItens(Padrao padrao) {
            ArrayList<RegimeEspecialTributacao> lista = new ArrayList<RegimeEspecialTributacao>();
            RegimeEspecialTributacao[] todos = RegimeEspecialTributacao.values();
            for (int i = 0; i < todos.length; i++) {
                RegimeEspecialTributacao aux = todos[i];
                for (int j = 0; j < aux.padroes.length; j++) {
                    Padrao auxPadrao = aux.padroes[j];
                    if (auxPadrao.equals(padrao)) {
                        lista.add(aux);
                        // The break adds a constant at most once, even if its padroes repeat the
                        // matching value.
                        break;
                    }
                }
            }
            return lista.toArray(new RegimeEspecialTributacao[0]);
        }

        /**
         * This returns the int code boxed as an Integer.
         */
        public Object getCodigo() {
            return codigo;
        }

        /**
         * This compares the decimal text of codigo, so "5" matches but "05" or " 5" do not.
         * Ignoring case has no effect on digits. A null argument matches nothing and returns null.
         */
        public static RegimeEspecialTributacao get(String codigo) {
            RegimeEspecialTributacao[] todos = RegimeEspecialTributacao.values();
            for (int i = 0; i < todos.length; i++) {
                RegimeEspecialTributacao aux = todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    public enum NaturezaOperacao implements DadosEspeciaisCombo {

        /**
         * Codes are not contiguous: 1 to 9, then 107 to 701, then 51 to 81. Convert with
         * get(String), never with ordinal() or values()[n]. Each constant carries exactly one
         * Padrao, so getItens returns only the entries declared with the Padrao passed in.
         */
        TributacaoMunicipio("Tributação no Município", 1, Padrao.NATUREZA_OPERACAO_TRIBUTACAO_MUNICIPIO
        ), TributacaoForaMunicipio("Tributação Fora do Município", 2, Padrao.NATUREZA_OPERACAO_TRIBUTACAO_FORA_MUNICIPIO
        ), Isencao("Isenção", 3, Padrao.NATUREZA_OPERACAO_ISENCAO
        ), Imune("Imune", 4, Padrao.NATUREZA_OPERACAO_IMUNE
        ), ExigibilidadeSuspensaDecisaoJudicial("Exigibilidade Suspensa por Decisão Judicial", 5, Padrao.NATUREZA_OPERACAO_EXIGIBILIDADE_SUSPENSA_DECISAO_JUDICIAL
        ), ExigibilidadeSuspensaProcedimentoAdministrativo("Exigibilidade Suspensa por Procedimento Administrativo", 6, Padrao.NATUREZA_OPERACAO_EXIGIBILIDADE_PROCEDIMENTO_ADMINISTRATIVO
        ), Exigivel("Exigível", 7, Padrao.NATUREZA_OPERACAO_EXIGIVEL
        ), NaoIncidencia("Não Incidência", 8, Padrao.NATUREZA_OPERACAO_NAO_INCIDENTE
        ), Exportacao("Exportação", 9, Padrao.NATUREZA_OPERACAO_EXPORTACAO
        ), SemDeducao("Sem Dedução", 107, Padrao.NATUREZA_OPERACAO_SEM_DEDUCAO
        ), ComDeducao_Materiais("Com Dedução/Materiais", 108, Padrao.NATUREZA_OPERACAO_COM_DEDUCAO_MATERIAL
        ), Devolucao_SimplesRemessa("Devolução/Simples Remessa", 109, Padrao.NATUREZA_OPERACAO_DEVOLUCAO_SIMPLES_REMESSA
        ), Intermediacao("Intermediação", 110, Padrao.NATUREZA_OPERACAO_INTERMEDIACAO
        ), IssFixoSocProfissionais("Iss Fixo (Soc.Profissionais)", 121, Padrao.NATUREZA_OPERACAO_ISS_FIXO
        ), IssRetidoTomadorIntermediario("ISS Retido pelo Tomador/Intermediário", 201, Padrao.NATUREZA_OPERACAO_ISS_RETIDO_PELO_TOMADOR_INTERMEDIARIO
        ), OperacaoImuneIsentaNaoTributada("Operação Imune, Isenta ou Não Tributada", 301, Padrao.NATUREZA_OPERACAO_IMUNE_ISENTA_OU_TRIBUTADA
        ), MEISimplesNacional("MEI (Simples Nacional)", 541, Padrao.NATUREZA_OPERACAO_MEI_SIMPLES_NACIONAL
        ), EscritorioContabil("Escritório Contábil (Simples Nacional)", 551, Padrao.NATUREZA_OPERACAO_ESCRITORIO_COMTABIL_SIMPLES_NACIONAL
        ), IssRetidoTomadorIntermediarioSimplesNacional("ISS Retido pelo Tomador/Intermediário (Simples Nacional)", 601, Padrao.NATUREZA_OPERACAO_ISS_RETIDO_PELO_TOMADOR_SIMPLES_NACIONAL
        ), OperacaoImuneIsentaNaoTributadaSimplesNacional("Operação Imune, Isenta ou Não Tributada (Simples Nacional)", 701, Padrao.NATUREZA_OPERACAO_IMUNE_ISENTA_NAO_TRIBUTADA_SIMPLES_NACIONAL
        ), ImpostoDevidoMunicipioComObrigacaoRetencaoFontePrestadoNoMunicipio("Imposto Devido no Município, com Obrigação de Retenção na Fonte (Serviço Prestado no Município)", 51, Padrao.NATUREZA_OPERACAO_IMPOSTO_DEVIDO_NO_MUNICIPIO_OBRIGACAO_RETENCAO_NO_MUNICIPIO
        ), ImpostoDevidoMunicipioSemObrigacaoRetencaoFontePrestadoNoMunicipio("Imposto Devido no Município, sem Obrigação de Retenção na Fonte (Serviço Prestado no Município)", 52, Padrao.NATUREZA_OPERACAO_IMPOSTO_DEVIDO_NO_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_NO_MUNICIPIO
        ), NaoTributavelPrestadoNoMunicipio("Não Tributável (Serviço Prestado no Município)", 58, Padrao.NATUREZA_OPERACAO_NAO_TRIBUTAVEL_NO_MUNICIPIO
        ), ImpostoRecolhidoRegimeUnicoArrecadacaoSimplesNacionalPrestadoNoMunicipio("Imposto Recolhido pelo Regime Único de Arrecadação Simples Nacional (Serviço Prestado no Município)", 59, Padrao.NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_PELO_REGIME_UNICO
        ), ImpostoDevidoMunicipioComObrigacaoRetencaoFontePrestadoForaMunicipio("Imposto Devido no Município, com Obrigação de Retenção na Fonte (Serviço Prestado Fora do Município)", 61, Padrao.NATUREZA_OPERACAO_IMPOSTO_DEVIDO_MUNICIPIO_COM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO
        ), ImpostoDevidoMunicipioSemObrigacaoRetencaoFontePrestadoForaMunicipio("Imposto Devido no Município, sem Obrigação de Retenção na Fonte (Serviço Prestado Fora do Município)", 62, Padrao.NATUREZA_OPERACAO_IMPOSTO_DEVIDO_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO
        ), ImpostoDevidoForaMunicipioComObrigacaoRetencaoFontePrestadoForaMunicipio("Imposto Devido Fora do Município, com Obrigação de Retenção na Fonte (Serviço Prestado Fora do Município)", 63, Padrao.NATUREZA_OPERACAO_IMPOSTO_DEVIDO_FORA_MUNICIPIO_COM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO
        ), ImpostoDevidoForaMunicipioSemObrigacaoRetencaoFontePrestadoForaMunicipio("Imposto Devido Fora do Município, sem Obrigação de Retenção na Fonte (Serviço Prestado Fora do Município)", 64, Padrao.NATUREZA_OPERACAO_IMPOSTO_DEVIDO_FORA_MUNICIPIO_SEM_OBRIGACAO_RETENCAO_FORA_MUNICIPIO
        ), NaoTributavelPrestadoForaMunicipio("Não Tributável (Serviço Prestado Fora do Município)", 68, Padrao.NATUREZA_OPERACAO_NAO_TRIBUTAVEL_FORA_MUNICIPIO
        ), ImpostoRecolhidoRegimeUnicoArrecadacaoSimplesNacionalPrestadoForaMunicipio("Imposto Recolhido pelo Regime Único de Arrecadação Simples Nacional (Serviço Prestado Fora do Município)", 69, Padrao.NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_REGIME_UNICO_ARRECADACAO_SIMPLES_NACIONAL_FORA
        ), NaoTributavelPrestadoExterior("Não Tributável (Serviço Prestado no Exterior)", 78, Padrao.NATUREZA_OPERACAO_NAO_TRIBUTAVEL_SERVICO_EXTERIOR
        ), ImpostoRecolhidoRegimeUnicoArrecadacaoSimplesNacionalPrestadoNoExterior("Imposto Recolhido pelo Regime Único de Arrecadação Simples Nacional (Serviço Prestado no exterior)", 79, Padrao.NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_REGIME_UNICO_ARRECADACAO_SIMPLES_NACIONAL_EXTERIOR
        ), ImpostoRecolhidoPorGuiaSemEscrituracao("Imposto recolhido por guia sem escrituração", 81, Padrao.NATUREZA_OPERACAO_IMPOSTO_RECOLHIDO_POR_GUIA_SEM_ESCRITURACAO
        );
        public int codigo = -1;
        String descricao = null;
        Padrao[] padroes = null;

        NaturezaOperacao(String descricao, int codigo, Padrao... padroes) {
            this.descricao = descricao;
            this.codigo = codigo;
            this.padroes = padroes;
        }

        public String toString() {
            return descricao;
        }

        public static NaturezaOperacao get(String codigo) {
            NaturezaOperacao[] todos = NaturezaOperacao.values();
            for (int i = 0; i < todos.length; i++) {
                NaturezaOperacao aux = todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }

        /**
         * Filtering works as in RegimeEspecialTributacao.getItens. Matches are exact equals, and
         * the result is an empty array when nothing matches or padrao is null.
         */
        public static NaturezaOperacao[] getItens(Padrao padrao) {
            ArrayList<NaturezaOperacao> lista = new ArrayList<NaturezaOperacao>();
            NaturezaOperacao[] todos = NaturezaOperacao.values();
            for (int i = 0; i < todos.length; i++) {
                NaturezaOperacao aux = todos[i];
                for (int j = 0; j < aux.padroes.length; j++) {
                    Padrao auxPadrao = aux.padroes[j];
                    if (auxPadrao.equals(padrao)) {
                        lista.add(aux);
                        break;
                    }
                }
            }
            return lista.toArray(new NaturezaOperacao[0]);
        }

        public Object getCodigo() {
            return codigo;
        }
    }

    private enum TipoRPS implements DadosEspeciaisCombo {

        /**
         * These codes are only reachable through get(String), which compares decimal text, so "01"
         * does not find RPS.
         */
        RPS("RPS", 1
        ), NotaFiscalConjugada("Nota Fiscal Conjugada (Mista)", 2
        ), CupomTipoPadrao("Cupom Tipo Padrão: 1", 3
        );
        int codigo = -1;
        String descricao = null;

        TipoRPS(String descricao, int codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
        }

        public String toString() {
            return descricao;
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        public static TipoRPS get(String codigo) {
            TipoRPS[] todos = TipoRPS.values();
            for (int i = 0; i < todos.length; i++) {
                TipoRPS aux = todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    private enum TipoLancamento implements DadosEspeciaisCombo {

        /**
         * Codes are single letters, and get matches them ignoring case, so "n" finds
         * DevidoMunicipioPrestador.
         */
        DevidoMunicipioPrestador("Devido no Município pelo Prestador", "N"
        ), DevidoMunicipioTomador("Devido no Município pelo Tomador", "T"
        ), PrestadorSimplesNacionalMEI("Prestadores de Serviço Cadastrados no Simples Nacional ou MEI com Imposto recolhido pelo DAS / ISS Fixo ou não Tributado", "P"
        ), PrestadoresEstabelecidosMunicipioImpostoDevidoOutro("Prestadores Estabelecidos no Município com o Imposto Devido em Outro Município", "R"
        );
        String codigo = null;
        String descricao = null;
        Padrao[] padroes = null;

        TipoLancamento(String descricao, String codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
            // No Padrao list is taken here, so padroes is always an empty array and a loop over it
            // finds nothing.
            this.padroes = new Padrao[0];
        }

        public String toString() {
            return descricao;
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        public static TipoLancamento get(String codigo) {
            TipoLancamento[] todos = TipoLancamento.values();
            for (int i = 0; i < todos.length; i++) {
                TipoLancamento aux = todos[i];
                // codigo is already a String, so String.valueOf returns it as is. A null argument
                // fails equalsIgnoreCase and the method returns null.
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    private enum ResponsavelRetencao implements DadosEspeciaisCombo {

        Tomador("Tomador", 1
        ), Intermediario("Intermediário", 2
        );
        int codigo = -1;
        String descricao = null;

        ResponsavelRetencao(String descricao, int codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
        }

        public String toString() {
            return descricao;
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        public static ResponsavelRetencao get(String codigo) {
            ResponsavelRetencao[] todos = ResponsavelRetencao.values();
            for (int i = 0; i < todos.length; i++) {
                ResponsavelRetencao aux = todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    public enum ExigibilidadeISS implements DadosEspeciaisCombo {

        /**
         * All seven entries are tied only to ABRASF_2. getItens therefore returns every constant
         * for ABRASF_2 and an empty array for any other padrao. These codes are not
         * interchangeable with same-named NaturezaOperacao entries: Exportacao is 4 here and 9
         * there, and Isencao is 3 in both only by coincidence.
         */
        Exigivel("Exigível", 1, Padrao.ABRASF_2
        ), NaoIncidencia("Não Incidência", 2, Padrao.ABRASF_2
        ), Isencao("Isenção", 3, Padrao.ABRASF_2
        ), Exportacao("Exportação", 4, Padrao.ABRASF_2
        ), Imunidade("Imunidade", 5, Padrao.ABRASF_2
        ), ExigibilidadeSuspensaDecisaoJudicial("Exigibilidade Suspensa por Decisão Judicial", 6, Padrao.ABRASF_2
        ), ExigibilidadeSuspensaProcedimentoAdministrativo("Exigibilidade Suspensa por Procedimento Administrativo", 7, Padrao.ABRASF_2
        );
        int codigo = -1;
        String descricao = null;
        Padrao[] padroes = null;

        public Object getCodigo() {
            return codigo;
        }

        ExigibilidadeISS(String descricao, int codigo, Padrao... padroes) {
            this.descricao = descricao;
            this.codigo = codigo;
            this.padroes = padroes;
        }

        public String toString() {
            return descricao;
        }

        public static ExigibilidadeISS[] getItens(Padrao padrao) {
            ArrayList<ExigibilidadeISS> lista = new ArrayList<ExigibilidadeISS>();
            ExigibilidadeISS[] todos = ExigibilidadeISS.values();
            for (int i = 0; i < todos.length; i++) {
                ExigibilidadeISS aux = todos[i];
                for (int j = 0; j < aux.padroes.length; j++) {
                    Padrao auxPadrao = aux.padroes[j];
                    if (auxPadrao.equals(padrao)) {
                        lista.add(aux);
                        break;
                    }
                }
            }
            return lista.toArray(new ExigibilidadeISS[0]);
        }

        public static ExigibilidadeISS get(String codigo) {
            ExigibilidadeISS[] todos = ExigibilidadeISS.values();
            for (int i = 0; i < todos.length; i++) {
                ExigibilidadeISS aux = todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    private enum SituacaoEspecialTomador {

        /**
         * No Padrao is passed, so the varargs field padroes is an empty array, never null. This
         * enum has no code lookup and no getCodigo, so codigo is read only from within this class.
         */
        Outros("Outros", 0), Sus("SUS", 1), OrgaoPoderExecutivo("Órgão do Poder Executivo", 2), Bancos("Bancos", 3), ComercioIndustria("Comércio/Indústria", 4), PoderLegislativoJudiciario("Poder Legislativo/Judiciário", 5);
        int codigo = -1;
        String descricao = null;
        Padrao[] padroes = null;

        SituacaoEspecialTomador(String descricao, int codigo, Padrao... padroes) {
            this.descricao = descricao;
            this.codigo = codigo;
            this.padroes = padroes;
        }

        public String toString() {
            return descricao;
        }
    }

    public enum MotivoCancelamento {

        /**
         * Codes are strings such as "C001". Every entry is tied only to PUBLICA, so getItens
         * returns all six for PUBLICA and nothing otherwise.
         */
        DadosTomadorIncorretos("Dados do Tomador Incorretos", "C001", Padrao.PUBLICA
        ), ErroDescricaoServico("Erros na Descrição do Serviço", "C002", Padrao.PUBLICA
        ), ErroValorServico("Erro no Valor do Serviço", "C003", Padrao.PUBLICA
        ), NaturezaOperacaoCodigoItemIncorreto("Natureza da Operação e/ou Código do Item da Lista Incorreto", "C004", Padrao.PUBLICA
        ), InformaçõesDescontosTributosIncorretas("Informações de Descontos/Outros Tributos Incorretas", "C005", Padrao.PUBLICA
        ), Outros("Outros", "C999", Padrao.PUBLICA
        );
        String codigo = null;
        String descricao = null;
        Padrao[] padroes = null;

        /**
         * This enum does not implement DadosEspeciaisCombo, and its code is returned as a String
         * rather than as Object.
         */
        public String getCodigo() {
            return codigo;
        }

        MotivoCancelamento(String descricao, String codigo, Padrao... padroes) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.padroes = padroes;
        }

        public String toString() {
            return descricao;
        }

        public static MotivoCancelamento[] getItens(Padrao padrao) {
            ArrayList<MotivoCancelamento> lista = new ArrayList<MotivoCancelamento>();
            MotivoCancelamento[] todos = MotivoCancelamento.values();
            for (int i = 0; i < todos.length; i++) {
                MotivoCancelamento aux = todos[i];
                for (int j = 0; j < aux.padroes.length; j++) {
                    Padrao auxPadrao = aux.padroes[j];
                    if (auxPadrao.equals(padrao)) {
                        lista.add(aux);
                        break;
                    }
                }
            }
            return lista.toArray(new MotivoCancelamento[0]);
        }

        public static MotivoCancelamento get(String codigo) {
            MotivoCancelamento[] todos = MotivoCancelamento.values();
            for (int i = 0; i < todos.length; i++) {
                MotivoCancelamento aux = todos[i];
                // Every declared constant has a non-null codigo, so this call cannot throw.
                // Comparison ignores case, so "c999" finds Outros. A null argument matches nothing
                // and returns null.
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }

    /**
     * This is a non-static inner class, so an instance can only be created through an enclosing
     * IntegracaoG2KA instance.
     */
    class ExcecaoTamanho {

        public Padrao padrao = null;
        /**
         * Integer bounds allow either limit to be null. The constructor stores both as given,
         * without comparing minimum against maximum.
         */
        Integer tamanhoMinimo = null;
        Integer tamanhoMaximo = null;

        public ExcecaoTamanho(Padrao padrao, Integer tamanhoMinimo, Integer tamanhoMaximo) {
            this.padrao = padrao;
            this.tamanhoMinimo = tamanhoMinimo;
            this.tamanhoMaximo = tamanhoMaximo;
        }
    }
}
