package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.util.Funcoes;
import java.util.ArrayList;
import java.util.Date;

/*
 * Builds the NFSe field groups (issue date, tax regime, tax treatment, cancellation and
 * substitution data) and collects the validation errors they produce.
 */
public class IntegracaoTecnospeed {

    private TecnospeedUtil.Padrao padraoNFSe = null;

    private ServicoBean servico = null;
    private FilialBean filialBean = null;

    class GrupoDataEmissaoRPS extends Grupo {
        Campo dataEmissao = new Campo("DataEmissao", TecnospeedUtil.TipoDado.DATA_HORA, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.LONDRINA, Padrao.NOTA_CONTROL, Padrao.FIORILLI, Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "data de emissão");

        public GrupoDataEmissaoRPS() {
            nomeGrupo = "DataEmissaoRPS";
            campos = new Campo[] {dataEmissao};
        }
    }

    /**
     * The emission date is the moment of this call, not a stored date, so two calls give different
     * values.
     */
    private String getDataEmissaoRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoDataEmissaoRPS grupo = new GrupoDataEmissaoRPS();
        grupo.dataEmissao.setValor(new Date(), null, null, null);
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoOptanteSimplesNacional extends Grupo {
        Campo optanteSimplesNacional = new Campo("OptanteSimplesNacional", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.EQUIPLANO, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.LONDRINA, Padrao.FIORILLI, Padrao.SIGISS, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "optante do simples nacional", TecnospeedUtil.OptanteSimplesNacional.values());

        public GrupoOptanteSimplesNacional() {
            nomeGrupo = "OptanteSimplesNacional";
            campos = new Campo[] {optanteSimplesNacional};
        }
    }

    private String getOptanteSimplesNacional(ArrayList<ErrosCampos> listaErros) {
        GrupoOptanteSimplesNacional grupo = new GrupoOptanteSimplesNacional();
        // true maps to SIM_OPTANTE and false to NAO_OPTANTE. filialBean must be set before this
        // runs.
        grupo.optanteSimplesNacional.setValor(filialBean.getOptanteSimplesNacional() ? TecnospeedUtil.OptanteSimplesNacional.SIM_OPTANTE.getCodigo() : TecnospeedUtil.OptanteSimplesNacional.NAO_OPTANTE.getCodigo(), filialBean, null, "optanteSimplesNacional", true);
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoOpcaoIncentivadorCultural extends Grupo {
        Campo incentivadorCultural = new Campo("IncentivadorCultural", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.ISSSIMPLES, Padrao.METROPOLIS, Padrao.DEVEL}, "incentivador cultural", TecnospeedUtil.OpcaoIncentivadorCultural.values());
        Campo incentivoFiscal = new Campo("IncentivoFiscal", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE}, "incentivo fiscal");

        public GrupoOpcaoIncentivadorCultural() {
            nomeGrupo = "OpcaoIncentivadorCultural";
            campos = new Campo[] {incentivadorCultural, incentivoFiscal};
        }
    }

    private String getOpcaoIncentivadorCultural(ArrayList<ErrosCampos> listaErros) {
        GrupoOpcaoIncentivadorCultural grupo = new GrupoOpcaoIncentivadorCultural();
        grupo.incentivadorCultural.setValor(filialBean.getIncentivadorCultural() ? TecnospeedUtil.OpcaoIncentivadorCultural.SIM.getCodigo() : TecnospeedUtil.OpcaoIncentivadorCultural.NAO.getCodigo(), filialBean, null, "incentivadorCultural", true);
        // The codes are literals: true gives 1 and false gives 2. Unlike incentivadorCultural,
        // this Campo is built without a values list.
        grupo.incentivoFiscal.setValor(filialBean.getIncentivoFiscal() ? 1 : 2, filialBean, null, "incentivoFiscal", true);
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoOpcaoTipoTributacao extends Grupo {
        Campo tipoTributacao = new Campo("TipoTributacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, Padrao.ISSONLINE, Padrao.NOTA_CONTROL, Padrao.IPM, Padrao.SIGISS, Padrao.LONDRINA, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "tipo de tributação", TecnospeedUtil.Tributacao.values());

        public GrupoOpcaoTipoTributacao() {
            nomeGrupo = "OpcaoTipoTributacao";
            campos = new Campo[] {tipoTributacao};
        }
    }

    private String getOpcaoTipoTributacao(ArrayList<ErrosCampos> listaErros) {
        GrupoOpcaoTipoTributacao grupo = new GrupoOpcaoTipoTributacao();
        // The null test runs first, so isNumeric never sees null here. A value such as "abc"
        // becomes a null field rather than an exception. Both branches pass servico and
        // "tipoTributacao".
        if (servico.getTipoTributacao() != null && Funcoes.isNumeric(servico.getTipoTributacao())) {
            grupo.tipoTributacao.setValor(Integer.parseInt(servico.getTipoTributacao()), servico, null, "tipoTributacao", true);
        } else {
            grupo.tipoTributacao.setValor(null, servico, null, "tipoTributacao", true);
        }
        return getValorGrupo(listaErros, grupo);
    }

    /**
     * The group is written for the current padraoNFSe before its errors are read. Those errors are
     * appended to the caller's list, which grows across calls and is never cleared here. Each
     * getter builds a new group, so errors never carry over from one group to the next.
     */
    private String getValorGrupo(ArrayList<ErrosCampos> listaErros, Grupo grupo) {
        String valorGrupo = grupo.escreveGrupo(padraoNFSe);
        listaErros.addAll(grupo.getListaErros());
        return valorGrupo;
    }

    class GrupoNaturezaTributacao extends Grupo {
        Campo naturezaTributacao = new Campo("NaturezaTributacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.ISSONLINE, Padrao.LONDRINA, Padrao.IPM, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "natureza da tributação", TecnospeedUtil.NaturezaTributacao.values());

        public GrupoNaturezaTributacao() {
            nomeGrupo = "NaturezaTributacao";
            campos = new Campo[] {naturezaTributacao};
        }
    }

    /**
     * Natureza is read from the same servico.getTipoTributacao() value that getOpcaoTipoTributacao
     * uses, under the property name "naturezaOperacao". A non-numeric value goes through the
     * four-argument setValor, without the trailing true that the numeric branch passes.
     */
    private String getNaturezaTributacao(ArrayList<ErrosCampos> listaErros) {
        GrupoNaturezaTributacao grupo = new GrupoNaturezaTributacao();
        if (!Funcoes.isNumeric(servico.getTipoTributacao())) {
            grupo.naturezaTributacao.setValor(null, servico, null, "naturezaOperacao");
        } else {
            // A null reaching this branch yields 0, and a numeric string such as "3" is parsed to
            // 3. Integer.parseInt throws NumberFormatException for any text that is not a valid
            // int, such as "1.5" or a number past 2147483647.
            grupo.naturezaTributacao.setValor(servico.getTipoTributacao() != null ? Integer.parseInt(servico.getTipoTributacao()) : 0, servico, null, "naturezaOperacao", true);
        }
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoRegimeEspecialTributacao extends Grupo {
        Campo regimeEspecialTributacao = new Campo("RegimeEspecialTributacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.IPM, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "regime especial de tributação", TecnospeedUtil.RegimeEspecialTributacao.values());

        public GrupoRegimeEspecialTributacao() {
            nomeGrupo = "RegimeEspecialTributacao";
            campos = new Campo[] {regimeEspecialTributacao};
        }
    }

    private String getRegimeEspecialTributacao(ArrayList<ErrosCampos> listaErros) {
        GrupoRegimeEspecialTributacao grupo = new GrupoRegimeEspecialTributacao();
        // Only null is screened here. A non-null value that is not an int string makes
        // Integer.parseInt throw NumberFormatException out of this method. When the value is null,
        // setValor gets no bean or property name, unlike the parsed branch.
        if (filialBean.getRegimeEspecialTributacao() != null) {
            grupo.regimeEspecialTributacao.setValor(Integer.parseInt(filialBean.getRegimeEspecialTributacao()), filialBean, null, "regimeEspecialTributacao", true);
        } else {
            grupo.regimeEspecialTributacao.setValor(null, null, null, null, true);
        }
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoSituacaoNota extends Grupo {
        Campo situacaoNota = new Campo("SituacaoNota", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.IPM, Padrao.FIORILLI, Padrao.LONDRINA, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.METROPOLIS, Padrao.DEVEL}, "situação da NFSe", TecnospeedUtil.SituacaoNota.values());
        Campo motCancelamento = new Campo("MotCancelamento", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "motivo de cancelamento");

        public GrupoSituacaoNota() {
            nomeGrupo = "SituacaoNota";
            campos = new Campo[] {situacaoNota, motCancelamento};
        }
    }

    /**
     * Situação is always NORMAL and the cancellation reason is always null, so this method never
     * produces a cancelled note.
     */
    private String getSituacaoNota(ArrayList<ErrosCampos> listaErros) {
        GrupoSituacaoNota grupo = new GrupoSituacaoNota();
        grupo.situacaoNota.setValor(TecnospeedUtil.SituacaoNota.NORMAL.getCodigo(), null, null, null);
        grupo.motCancelamento.setValor(null, null, null, null);
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoSubstituicaoRPS extends Grupo {
        Campo numeroRpsSubstituido = new Campo("NumeroRpsSubstituido", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "número do RPS substituído");
        Campo serieRpsSubstituido = new Campo("SerieRpsSubstituido", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "série do RPS substituído");
        Campo tipoRpsSubstituido = new Campo("TipoRpsSubstituido", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.ABRASF_2, Padrao.ABRASF_2_2, Padrao.ABRASF_2_1, Padrao.FIORILLI, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "tipo do RPS substituído");

        public GrupoSubstituicaoRPS() {
            nomeGrupo = "SubstituicaoRPS";
            campos = new Campo[] {numeroRpsSubstituido, serieRpsSubstituido, tipoRpsSubstituido};
        }
    }

    /**
     * All three substitution fields are always null, so no RPS is marked here as replacing
     * another.
     */
    private String getSubstituicaoRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoSubstituicaoRPS grupo = new GrupoSubstituicaoRPS();
        grupo.numeroRpsSubstituido.setValor(null, null, null, null);
        grupo.serieRpsSubstituido.setValor(null, null, null, null);
        grupo.tipoRpsSubstituido.setValor(null, null, null, null);
        return getValorGrupo(listaErros, grupo);
    }

}
