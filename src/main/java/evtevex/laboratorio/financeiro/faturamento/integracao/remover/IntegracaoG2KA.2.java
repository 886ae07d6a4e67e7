package evtevex.laboratorio.financeiro.faturamento.integracao.remover;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;
import evtevex.model.bean.cadastro.BairroBean;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.util.Funcoes;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class IntegracaoG2KA {

    private NotaFiscalBean notaBean = null;
    private FilialBean filialBean = null;
    private ServicoBean servico = null;
    private Padrao padrao = null;
    /**
     * Decimal places and rounding mode are read once when this object is built and apply to every
     * IBPT calculation it makes.
     */
    private final int CASAS = ParametrosGerais.getCasasPrecoImposto();
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoImposto();

    // Set while writing group D: true when the operation nature is "Intermediacao"
    private boolean isNaturezaOperacao110 = false;

    private enum TipoRPS implements DadosEspeciaisCombo {

        RPS("RPS", 1), NotaFiscalConjugada("Nota Fiscal Conjugada (Mista)", 2), CupomTipoPadrao("Cupom Tipo Padrão: 1", 3);
        int codigo = -1;
        String descricao = null;

        /**
         * The arguments are description first, then code, the reverse of the order getCodigo and
         * toString might suggest.
         */
        TipoRPS(String descricao, int codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return (descricao);
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        /**
         * The code is compared as the text form of the int, so "2" finds NotaFiscalConjugada. A
         * null or unknown code returns null.
         */
        public static TipoRPS get(String codigo) {
            TipoRPS[] todos = TipoRPS.values();

            for (int i = 0; i < todos.length; i++) {

                TipoRPS aux = (TipoRPS) todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;

                }

            }

            return null;
        }

    }

    class GrupoRPS extends Grupo {

        Campo rps = new Campo("RPS", // nome
                "Agrupador do RPS", // descricao
                1, // tipo
                null, // maximo
                null, // minimo
                null, // valor
                Padrao.GRUPO_RPS_RPS, // padroesAceitos
                Padrao.GRUPO_RPS_RPS_NAO_APLICA); // padroesNaoSuportado

        public GrupoRPS() {

            super();
            this.nomeGrupo = "RPS";
            this.ordemCampos = new Campo[]{rps};
            this.padroes = Padrao.GRUPO_RPS_OBRIGATORIO;

        }
    }

    class GrupoC extends Grupo {

        Campo dataEmissao = new Campo("DataEmissao", // nome
                "Data de Emissão do RPS", // descricao
                4, // tipo
                null, // maximo
                null, // minimo
                null, // valor
                Padrao.GRUPO_C_DATAEMISSAO, // padroesAceitos
                Padrao.GRUPO_C_DATAEMISSAO_NAO_APLICA); // padroesNaoSuportado
        Campo competencia = new Campo("Competencia", // nome
                "Data de Competência do RPS", // descricao
                4, // tipo
                null, // maximo
                null, // minimo
                null, // valor
                Padrao.GRUPO_C_COMPETENCIA, // padroesAceitos
                Padrao.GRUPO_C_COMPETENCIA_NAO_APLICA); // padroesNaoSuportado

        public GrupoC() {
            super();
            this.nomeGrupo = "C";
            this.ordemCampos = new Campo[]{dataEmissao, competencia};
            this.padroes = Padrao.GRUPO_C_OBRIGATORIO;

        }
    }

    class GrupoF extends Grupo {

        Campo optanteSimplesNacional = new Campo("OptanteSimplesNacional", // nome
                "Optante de Simples Nacional", // descricao
                100, // tipo
                1, // maximo
                1, // minimo
                null, // valor
                Padrao.GRUPO_F_OPTANTE_SIMPLES_NACIONAL, // padroesAceitos
                Padrao.GRUPO_F_OPTANTE_SIMPLES_NACIONAL_NAO_APLICA); // padroesNaoSuportado

        public GrupoF() {
            super();
            this.nomeGrupo = "F";
            this.ordemCampos = new Campo[]{optanteSimplesNacional};
            this.padroes = Padrao.GRUPO_F_OBRIGATORIO;

        }
    }

    class GrupoG extends Grupo {

        Campo incentivadorCultural = new Campo("IncentivadorCultural", // nome
                "Incentivador Cultural", // descricao
                100, // tipo
                1, // maximo
                1, // minimo
                null, // valor
                Padrao.GRUPO_G_INCENTIVADOR_CULTURAL, // padroesAceitos
                Padrao.GRUPO_G_INCENTIVADOR_CULTURAL_NAO_APLICA); // padroesNaoSuportado
        Campo incentivoFiscal = new Campo("IncentivoFiscal", // nome
                "Incentivo Fiscal", // descricao
                100, // tipo
                1, // maximo
                1, // minimo
                null, // valor
                Padrao.GRUPO_G_INCENTIVO_FISCAL, // padroesAceitos
                Padrao.GRUPO_G_INCENTIVO_FISCAL_NAO_APLICA); // padroesNaoSuportado

        public GrupoG() {
            super();
            this.nomeGrupo = "G";
            this.ordemCampos = new Campo[]{incentivadorCultural, incentivoFiscal};
            this.padroes = Padrao.GRUPO_G_OBRIGATORIO;

        }
    }

    private String escreveGrupoJ() {
        GrupoJ grupo = new GrupoJ();
        grupo.itemListaServico.setValor(servico.getItemLista(), servico, null, "itemLista");
        // Under PRODAM the CNAE field carries the service list item. Every other standard uses the
        // branch's own CNAE code.
        if (padrao.equals(Padrao.PRODAM)) {
            grupo.codigoCNAE.setValor(servico.getItemLista(), servico, null, "itemLista");
        } else {
            grupo.codigoCNAE.setValor(filialBean.getCodigoCnae(),
                filialBean, null, "codigoCnae");
        }

        // The description is the service description, a space, then the note observation with line
        // breaks turned into spaces so the text stays on one line. An empty observation leaves a
        // trailing space.
        String observacao = servico.getDescricao() + " " + (!Funcoes.textoVazio(notaBean.getObservacao()) ? notaBean.getObservacao().replaceAll("\n", " ") : "");
        BigDecimal calculoIBPT = BigDecimal.ZERO;
        // The tax sentence is appended only when the service chain is present and the percent is
        // above zero. Otherwise calculoIBPT stays zero and the description carries no tax text.
        if (notaBean.getServico() != null && notaBean.getServico().getServico() != null && notaBean.getServico().getServico().getPercentualIbpt() != null
            && notaBean.getServico().getServico().getPercentualIbpt() > 0) {
            // Tax estimate = subtotal × IBPT percent / 100, rounded to CASAS places with ROUND.
            // For example, subtotal 200.00 at 13.45% gives 26.9, which is 26.90 at two places.
            // Dividing by 100 always ends in a finite decimal, so divide() without a scale cannot
            // throw here.
            calculoIBPT = BigDecimal.valueOf(notaBean.getSubTotal().doubleValue()).multiply(BigDecimal.valueOf(notaBean.getServico().getServico().getPercentualIbpt().doubleValue())).divide(BigDecimal.valueOf(100));
            calculoIBPT = calculoIBPT.setScale(CASAS, ROUND);

            observacao += " - O valor aproximado dos Tributos é de R$ " + Funcoes.formataDecimal(calculoIBPT.doubleValue()) + " (" + Funcoes.formataDecimal(notaBean.getServico().getServico().getPercentualIbpt().doubleValue()) + "%, Fonte: IBPT) ";

        }
        grupo.codigoTributacaoMunicipio.setValor(servico.getCodigoTributacaoMunicipio(),
            servico, null, "codigoTributacaoMunicipio");
        grupo.descricao.setValor(observacao, null,
            null, null);
        // When the branch has no city, an empty CidadeBean is passed so the source-bean argument
        // is never null, while the value itself stays null. The same pattern is used for the
        // neighbourhood, series and cancellation-reason beans.
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
            filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");

        grupo.municipioPrestacaoDescricao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getNome(),
            filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "nome");
        grupo.tributacao.setValor(servico.getTipoTributacao(),
            servico, null, "tipoTributacao", Tributacao.getItens(this.padrao));
        // These fields are always written empty; nothing in the note feeds them.
        grupo.codigoCfps.setValor(null,
            null, null, null);
        grupo.tipoLancamento.setValor(null,
            null, null, null);
        grupo.servicoExportacao.setValor(null,
            null, null, null);
        grupo.responsavelRetencao.setValor(null,
            null, null, null);
        grupo.codigoPais.setValor(null,
            null, null, null);
        grupo.exigibilidadeISS.setValor(servico.getExigibilidadeIss(),
            servico, null, "exigibilidadeIss", ExigibilidadeISS.getItens(this.padrao));
        // The incidence municipality is always the branch's own city, the same code as
        // codigoMunicipio.
        grupo.municipioIncidencia.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
            filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");

        grupo.numeroProcesso.setValor(null,
            null, null, null);

        // Each optional group returns an empty string when none of its fields has information, so
        // the group is left out of the output.
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }

    }

    private String escreveGrupoJ1() {
        GrupoJ1 grupo = new GrupoJ1();
        grupo.logradouro.setValor(Funcoes.textoVazio(filialBean.getEndereco()) ? null : filialBean.getEndereco(),
                filialBean, null, "endereco");
        // The street number is always sent as "S/N"; no number is read from the branch.
        grupo.numero.setValor("S/N", null, null, null);
        grupo.complemento.setValor(filialBean.getComplemento(), filialBean, null, "complemento");
        grupo.bairro.setValor(filialBean.getBairro() == null ? null : filialBean.getBairro().getDescricao(),
                filialBean.getBairro() == null ? new BairroBean() : filialBean.getBairro(), filialBean, "descricao");
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");

        grupo.uf.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getUf(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "uf");

        grupo.cep.setValor(filialBean.getCep(), filialBean, null, "cep");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }

    }

    private String escreveGrupoI() {
        GrupoI grupo = new GrupoI();
        grupo.numero.setValor(null, null, null, null);
        grupo.serie.setValor(null, null, null, null);
        grupo.tipo.setValor(null, null, null, null);
        grupo.numeroNFSeSubstituida.setValor(null, null, null, null);
        grupo.dataEmissaoNFSeSubstituida.setValor(null, null, null, null);

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }

    }

    private String escreveGrupoH(StatusRPS status) {
        GrupoH grupo = new GrupoH();

        // The numeric status code (1, 2 or 3) is written, not the description.
        grupo.status.setValor(status.codigo, null, null, null);

        // The cancellation reason is filled from the note whatever status is passed in.
        grupo.motivoCancelamento.setValor(notaBean.getMotivoCancelamento() != null ? notaBean.getMotivoCancelamento().getDescricao() : null,
                notaBean.getMotivoCancelamento() == null ? new MotivoCancelamentoBean() : notaBean.getMotivoCancelamento(),
                notaBean, "descricao");
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoG() {
        GrupoG grupo = new GrupoG();

        grupo.incentivadorCultural.setValor(filialBean.getIncentivadorCultural(), filialBean, null, "incentivadorCultural");
        grupo.incentivoFiscal.setValor(filialBean.getIncentivoFiscal(), filialBean, null, "incentivoFiscal");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoF() {
        GrupoF grupo = new GrupoF();

        grupo.optanteSimplesNacional.setValor(filialBean.getOptanteSimplesNacional(), filialBean, null,
                "optanteSimplesNacional");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoE() {
        GrupoE grupo = new GrupoE();

        if (filialBean.getRegimeEspecialTributacao() != null) {
            // The regime is stored as text and parsed here. A non-numeric value throws
            // NumberFormatException, and a null regime leaves the field empty.
            grupo.regimeEspecialTributacao.setValor(Integer.parseInt(filialBean.getRegimeEspecialTributacao()),
                filialBean, null, "regimeEspecialTributacao");
        } else {
            grupo.regimeEspecialTributacao.setValor(null, null, null, null);
        }

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoD() {
        GrupoD grupo = new GrupoD();
        // A null or non-numeric nature of operation is written as 0 instead of failing.
        if (servico.getNaturezaOperacao() != null && Funcoes.isNumeric(servico.getNaturezaOperacao())) {
            grupo.naturezaOperacao.setValor(servico.getNaturezaOperacao() != null ? Integer.parseInt(servico.getNaturezaOperacao()) : 0,

                servico, null, "naturezaOperacao", NaturezaOperacao.getItens(this.padrao));
        } else {
            grupo.naturezaOperacao.setValor(0,
                servico, null, "naturezaOperacao", NaturezaOperacao.getItens(this.padrao));
        }
        // This flag is only set when group D is written, so anything that reads it must run after
        // escreveGrupoD. The isNumeric check runs first so parseInt only sees numeric text.
        isNaturezaOperacao110 = servico.getNaturezaOperacao() != null && Funcoes.isNumeric(servico.getNaturezaOperacao())
            && Integer.parseInt(servico.getNaturezaOperacao()) == NaturezaOperacao.Intermediacao.codigo;

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoC() {
        GrupoC grupo = new GrupoC();

        GregorianCalendar aux = new GregorianCalendar();
        // dataHora and dataEmissao must both be non-null, because Calendar.setTime dereferences
        // the Date it is given.
        aux.setTime(notaBean.getDataHora());

        // Emission date combined with the time of day taken from dataHora
        GregorianCalendar nova = new GregorianCalendar();
        nova.setTime(notaBean.getDataEmissao());
        nova.add(GregorianCalendar.HOUR_OF_DAY, aux.get(GregorianCalendar.HOUR_OF_DAY));
        nova.add(GregorianCalendar.MINUTE, aux.get(GregorianCalendar.MINUTE));
        nova.add(GregorianCalendar.SECOND, aux.get(GregorianCalendar.SECOND));
        grupo.dataEmissao.setValor(nova.getTime(), notaBean, null, "dataEmissao");
        // Competence is written with the same instant as emission and is reported against the
        // "dataEmissao" property.
        grupo.competencia.setValor(nova.getTime(), notaBean, null, "dataEmissao");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoB(TipoRPS tipoRPS) {
        GrupoB grupo = new GrupoB();
        grupo.numero.setValor(notaBean.getNumeroRps(), notaBean, null, "numeroRps");

        grupo.serie.setValor(notaBean.getSerie() == null ? null : notaBean.getSerie().getCodigo(), notaBean.getSerie() == null ? new SeriesBean() : notaBean.getSerie(), notaBean, "codigo");
        // The numeric type code (1, 2 or 3) of the chosen RPS type is written.
        grupo.tipo.setValor(tipoRPS.codigo, null, null, null);

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }

    private String escreveGrupoA() {
        GrupoA grupo = new GrupoA();

        grupo.versao.setValor(null, null, null, null);
        grupo.id.setValor(null, null, null, null);
        // Group A is always written, even with both fields empty, unlike the optional groups.
        return (grupo.toString());

    }

    private String escreveGrupoRPS() {
        GrupoRPS grupo = new GrupoRPS();

        grupo.rps.setValor(null, null, null, null);
        // The RPS grouping element is always written and holds no value of its own.
        return (grupo.toString());

    }

    public enum Tributavel implements DadosEspeciaisCombo {

        ItemTributavel("Item Tributável", "S", Padrao.DSF),
        NaoTributavel("Não Tributável", "N", Padrao.DSF),
        TributadaIntegralmente("Tributada Integralmente", "Z1", Padrao.IPM),
        TributadaIntegralmenteISSRF("Tributada Integralmente com ISSRF", "Z2", Padrao.IPM),
        TributadaIntegralmenteSujSubsTrib("Tributada Integralmente e Sujeita à Substituição Tributária", "Z3", Padrao.IPM),
        TributadaReducaoBaseCalculo("Tributada com Redução da Base de Cálculo", "Z4", Padrao.IPM),
        TributadaReducaoBaseCalculoISSRF("Tributada com Redução da Base de Cálculo com ISSRF", "Z5", Padrao.IPM),
        TributadaReducaoBaseCalculoSujSubsTrib("Tributada com Redução da Base de Cálculo e Sujeita à Substituição Tributária", "Z6", Padrao.IPM),
        Isenta("Isenta", "Z7", Padrao.IPM),
        Imune("Imune", "Z8", Padrao.IPM),
        NaoTributadaISSRegimeFixo("Não Tributada - ISS Regime Fixo", "Z9", Padrao.IPM),
        NaoTributadaISSRegimeEstimativa("Não Tributada - ISS Regime Estimativa", "Z10", Padrao.IPM),
        NaoTributadaISSConstrucaoCivil("Não Tributada - ISS Construção Civil", "Z11", Padrao.IPM),
        NaoTributadaAltoCooperado("Não Tributada - Alto Cooperado", "Z12", Padrao.IPM);

        String descricao = null;
        public String codigo = null;
        Padrao[] padroes = null;

        Tributavel(String descricao, String codigo, Padrao... padrao) {
            this.descricao = descricao;
            this.codigo = codigo;
            this.padroes = padrao;
        }

        @Override
        public String toString() {
            return (descricao);
        }

        /**
         * Returns only the entries tagged with the given standard. The S and N entries belong to
         * DSF, and Z1 to Z12 belong to IPM.
         */
        public static Tributavel[] getItens(Padrao padrao) {
            ArrayList<Tributavel> lista = new ArrayList<>();
            Tributavel[] todos = Tributavel.values();

            for (int i = 0; i < todos.length; i++) {

                Tributavel aux = todos[i];
                for (Padrao padraoAux : aux.padroes) {
                    if (padraoAux.equals(padrao)) {
                        lista.add(aux);
                    }
                }

            }

            return lista.toArray(new Tributavel[0]);
        }

        /**
         * The match ignores case, so "z1" finds TributadaIntegralmente. A null or unknown code
         * returns null.
         */
        public static Tributavel get(String codigo) {
            Tributavel[] todos = Tributavel.values();

            for (int i = 0; i < todos.length; i++) {

                Tributavel aux = todos[i];
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;

                }

            }

            return null;
        }

        @Override
        public String getCodigo() {
            return codigo;
        }

    }

    public enum Tributacao implements DadosEspeciaisCombo {

        IsentaISS("Isenta de ISS", "C", Padrao.TRIBUTACAO_ISENTA_ISS),
        NaoIncidenciaMunicipio("Não Incidência no Município", "E", Padrao.TRIBUTACAO_NAO_INCIDENCIA_MUNICIPIO),
        Imune("Imune", "F", Padrao.TRIBUTACAO_IMUNE),
        ExigibilidadeSuspDecJProcA("Exigibilidade Suspensa por Decisão Judicial/ Procedimento Administrativo", "K",
                Padrao.TRIBUTACAO_EXIGIBILIDADE_SUSP_DEC_J_PROC_A),
        NaoTributavel("Não Tributável", "N", Padrao.TRIBUTACAO_NAO_TRIBUTAVEL),
        Tributavel("Tributável", "T", Padrao.TRIBUTACAO_TRIBUTAVEL),
        TributavelFixo("Tributável Fixo", "G", Padrao.TRIBUTACAO_TRIBUTAVEL_FIXO),
        TributavelSN("Tributável S.N.", "H", Padrao.TRIBUTACAO_TTRIBUTAVEL_SN),
        MicroempreendedorIndividual("Microempreendedor Individual (MEI)", "M", Padrao.TRIBUTACAO_MICROEMPREENDEDOR_INDIVIDUAL),
        Cancelada("Cancelada", "A", Padrao.TRIBUTACAO_CANCELADA),
        Retirada("Retirada", "R", Padrao.TRIBUTACAO_RETIRADA),
        TributacaoMunicipio("Tributação no Município", "Z1", Padrao.TRIBUTACAO_MUNICIPIO),
        TributacaoForaMunicipio("Tributação Fora do Município", "Z2", Padrao.TRIBUTACAO_FORA_MUNICIPIO),
        ISSSuspensoDecisaoJudicial("ISS Suspenso por Decisão Judicial", "Z3", Padrao.TRIBUTACAO_ISS_SUSPENSO_DECISAO_JUDICIAL),
        Estimado("ES - Estimado", "ES", Padrao.TRIBUTACAO_ESTIMADO),
        IsencaoParcial("Isenção Parcial", "IP", Padrao.TRIBUTACAO_ISENCAO_PARCIAL),
        SubstituicaoTributaria("Substituição Tributária", "ST", Padrao.TRIBUTACAO_SUBSTITUICAO_TRIBUTARIA),
        /**
         * These four entries list no standard. Their padroes array is empty, so getItens never
         * returns them, for any standard.
         */
        DevidoMunicipioPrestador("Devido no Município pelo Prestador", "N"),
        DevidoMunicipioTomador("Devido no Município pelo Tomador", "T"),
        PrestadorSimplesNacionalMEI("Prestadores de Serviço Cadastrados no Simples Nacional ou MEI com Imposto recolhido pelo DAS / ISS Fixo ou não Tributado",
                "P"),
        PrestadoresEstabelecidosMunicipioImpostoDevidoOutro("Prestadores Estabelecidos no Município com o Imposto Devido em Outro Município",
                "R");

        String descricao = null;
        public String codigo = null;
        Padrao[] padroes = null;

        /**
         * Returns only the entries whose padroes contain the given standard, in declaration order.
         */
        public static Tributacao[] getItens(Padrao padrao) {
            ArrayList<Tributacao> lista = new ArrayList<>();
            Tributacao[] todos = Tributacao.values();

            for (int i = 0; i < todos.length; i++) {

                Tributacao aux = todos[i];
                for (Padrao padraoAux : aux.padroes) {
                    if (padraoAux.equals(padrao)) {
                        lista.add(aux);
                    }
                }

            }

            return lista.toArray(new Tributacao[0]);
        }

        Tributacao(String descricao, String codigo, Padrao... padrao) {
            this.codigo = codigo;
            this.descricao = descricao;
            this.padroes = padrao;
        }

        @Override
        public String toString() {
            return (descricao);
        }

        /**
         * Codes "N", "T" and "R" appear twice in this enum, and the lookup returns the first
         * declared match: NaoTributavel, Tributavel and Retirada. The match ignores case. A null
         * or unknown code returns null.
         */
        public static Tributacao get(String codigo) {
            Tributacao[] todos = Tributacao.values();

            for (int i = 0; i < todos.length; i++) {

                Tributacao aux = todos[i];
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;

                }

            }

            return null;
        }

        @Override
        public String getCodigo() {
            return codigo;
        }

    }

    private enum StatusRPS implements DadosEspeciaisCombo {

        Normal("Normal", 1), Cancelado("Cancelado", 2), Extraviada("Extraviada", 3);
        int codigo = -1;
        String descricao = null;

        StatusRPS(String descricao, int codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return (descricao);
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        /**
         * The code is compared as text against 1, 2 or 3. A null or unknown code returns null.
         */
        public static StatusRPS get(String codigo) {
            StatusRPS[] todos = StatusRPS.values();

            for (int i = 0; i < todos.length; i++) {

                StatusRPS aux = todos[i];
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;

                }

            }

            return null;
        }

    }
}
