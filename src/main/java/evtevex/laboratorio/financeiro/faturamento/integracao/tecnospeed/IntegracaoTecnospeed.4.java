package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;

import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.util.Funcoes;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds the NFSe field groups from the service, branch, invoice and agreement beans. All five
 * fields start null. getServicoPrestado reads servico, filialBean and notaBean without null
 * checks, so those three must be set before it is called.
 */
public class IntegracaoTecnospeed {

    private TecnospeedUtil.Padrao padraoNFSe = null;
    private ServicoBean servico = null;
    private FilialBean filialBean = null;
    private NotaFiscalBean notaBean = null;
    private ConvenioBean convenio = null;

    /**
     * The ServicoPrestado group. Each Campo names its tag, data type, the padrões listed with it
     * and a description. Some also take an enum's values or a trailing boolean.
     */
    class GrupoServicoPrestado extends Grupo {

        Campo quantidadeServicos = new Campo("QuantidadeServicos", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM}, "quantidade do serviço");
        Campo issRetido = new Campo("IssRetido", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "retenção de iss");
        Campo codigoItemListaServico = new Campo("CodigoItemListaServico", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.E_GOVERNE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "código do item da lista de serviço");
        // Campo CodigoSubItemListaServico comum aos padrões TECNOSPEED e EQUIPLANO.
        Campo codigoSubItemListaServico = new Campo("CodigoSubItemListaServico", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO}, "código do sub-item da lista de serviço");
        Campo codigoCnae = new Campo("CodigoCnae", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "classificação nacional de atividade (CNAE)");
        Campo codigoTributacaoMunicipio = new Campo("CodigoTributacaoMunicipio", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "código de tributação do município");
        Campo discriminacaoServico = new Campo("DiscriminacaoServico", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.E_GOVERNE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "discriminação do serviço");
        Campo descricaoRPS = new Campo("DescricaoRPS", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.ABRASF_2_2}, "descrição do RPS");
        Campo codigoCidadePrestacao = new Campo("CodigoCidadePrestacao", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.IPM, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "código da cidade de prestação");
        // Campo DescricaoCidadePrestacao comum a TECNOSPEED, DSF, LONDRINA.
        Campo descricaoCidadePrestacao = new Campo("DescricaoCidadePrestacao", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.LONDRINA}, "nome da cidade de prestação");
        Campo exigibilidadeISS = new Campo("ExigibilidadeISS", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSWEB}, "exigibilidade do ISS", TecnospeedUtil.ExigibilidadeISS.values());
        Campo municipioIncidencia = new Campo("MunicipioIncidencia", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE}, "município de incidência");
        Campo competencia = new Campo("Competencia", TecnospeedUtil.TipoDado.DATA, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL}, "data de competência", false);
        Campo responsavelRetencao = new Campo("ResponsavelRetencao", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE}, "responsável pela retenção do ISS");
        // Campo Tributavel comum aos padrões TECNOSPEED, DSF, NOTA_CONTROL
        Campo tributavel = new Campo("Tributavel", TecnospeedUtil.TipoDado.INTEIRO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.NOTA_CONTROL}, "tributável");
        Campo codigoPais = new Campo("CodigoPais", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE}, "código do país", false);
        // Campo Operacao comum aos padrões TECNOSPEED, DSF
        Campo operacao = new Campo("Operacao", TecnospeedUtil.TipoDado.TEXTO, new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF}, "natureza da operação", TecnospeedUtil.NaturezaOperacao.values());

        public GrupoServicoPrestado() {
            nomeGrupo = "ServicoPrestado";
            // Only the fields listed here are in campos. A Campo declared above but left out of
            // this array is not part of the group.
            campos = new Campo[]{quantidadeServicos, issRetido, codigoItemListaServico, codigoSubItemListaServico, codigoCnae, codigoTributacaoMunicipio, discriminacaoServico, descricaoRPS, codigoCidadePrestacao, descricaoCidadePrestacao, exigibilidadeISS, municipioIncidencia, competencia, responsavelRetencao, tributavel, codigoPais, operacao};
        }
    }

    /**
     * Fills the ServicoPrestado group for the current invoice and passes listaErros on to
     * getValorGrupo.
     */
    private String getServicoPrestado(ArrayList<ErrosCampos> listaErros) {
        GrupoServicoPrestado grupo = new GrupoServicoPrestado();
        grupo.quantidadeServicos.setValor(1, null, null, null);
        // Any positive withheld ISS gives 1, otherwise 2. For example, valorISSRetido 0 gives 2
        // and 12.5 gives 1. Line 82 uses the same test for ResponsavelRetencao.
        grupo.issRetido.setValor(notaBean.getValorISSRetido() > 0 ? 1 : 2, notaBean, null, "valorISSRetido");
        grupo.codigoItemListaServico.setValor(servico.getItemLista(), servico, null, "itemLista", true);
        grupo.codigoSubItemListaServico.setValor(null, null, null, null);
        // An empty CNAE becomes null. Any other text must parse as an int, or Integer.parseInt
        // throws NumberFormatException. For example, "123" gives 123 and "12-3" throws.
        grupo.codigoCnae.setValor(Funcoes.textoVazio(filialBean.getCodigoCnae()) ? null : Integer.parseInt(filialBean.getCodigoCnae()), filialBean, null, "codigoCnae");
        grupo.codigoTributacaoMunicipio.setValor(servico.getCodigoTributacaoMunicipio(), servico, null, "codigoTributacaoMunicipio", true);
        String discriminacao = servico.getDescricao();
        if (!Funcoes.textoVazio(notaBean.getObservacao())) {
            // Newlines are replaced only when an observation is appended. For example, description
            // "Exame\nA" with observation "x\ny" becomes "Exame|A | x|y". Without an observation
            // the description keeps its newlines.
            discriminacao = discriminacao.replace("\n", "|") + " | " + notaBean.getObservacao().replace("\n", "|");
        }
        grupo.discriminacaoServico.setValor(discriminacao, servico, null, "descricao", true);

        // Prefers the observation, with newlines turned into "|", and falls back to the plain
        // service description.
        grupo.descricaoRPS.setValor((!Funcoes.textoVazio(notaBean.getObservacao()) ? notaBean.getObservacao().replace("\n", "|") : servico.getDescricao()), servico, null, "descricao", true);
        // Aqui vai a cidade na qual o serviço será prestado.
        if (servico.getTipoTributacao() != null && servico.getTipoTributacao().equalsIgnoreCase(String.valueOf(TecnospeedUtil.Tributacao.TRIBUTAVEL_FORA_MUNICIPIO.getCodigo())) && null != convenio) {
            // When the city is null the value is null and a new empty city object is passed in its
            // place, so the source argument is never null.
            grupo.codigoCidadePrestacao.setValor(convenio.getCidade() == null ? null : convenio.getCidade().getCodigoIbge(), convenio.getCidade() == null ? new CidadeBean() : convenio.getCidade(), filialBean, "codigoIbge", true);
            grupo.descricaoCidadePrestacao.setValor(convenio.getCidade() == null ? null : convenio.getCidade().getNome(), convenio.getCidade() == null ? new CidadeBean() : convenio.getCidade(), filialBean, "nome", true);
            grupo.municipioIncidencia.setValor(convenio.getCidade() == null ? null : convenio.getCidade().getCodigoIbge(), convenio.getCidade() == null ? new CidadeVO() : convenio.getCidade(), filialBean, "codigoIbge", true);
        } else {
            // Same null handling as the agreement branch, using the branch's city for all three
            // fields.
            grupo.codigoCidadePrestacao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge", true);
            grupo.descricaoCidadePrestacao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getNome(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "nome", true);
            grupo.municipioIncidencia.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge", true);
        }
        // Stays in sync with TecnospeedUtil.ExigibilidadeISS, whose values were given to this
        // Campo.
        grupo.exigibilidadeISS.setValor(servico.getExigibilidadeIss(), servico, null, "exigibilidadeIss", true);

        // A competência é a data atual.
        grupo.competencia.setValor(new Date(), null, null, null);
        // When no ISS is withheld, ResponsavelRetencao is never set in this method.
        if (notaBean.getValorISSRetido() > 0) {
            grupo.responsavelRetencao.setValor(1, null, null, null);
        }
        // Tributavel is set only when the service has a value. "S" in any case gives 1, and any
        // other non-empty text gives 0.
        if (!Funcoes.textoVazio(servico.getTributavel())) {
            grupo.tributavel.setValor(servico.getTributavel().equalsIgnoreCase("S") ? 1 : 0, servico, null, "tributavel", true);
        }
        // CodigoPais and CodigoSubItemListaServico are always set to null here, never read from a
        // bean.
        grupo.codigoPais.setValor(null, null, null, null);
        // Stays in sync with TecnospeedUtil.NaturezaOperacao, whose values were given to this
        // Campo.
        grupo.operacao.setValor(servico.getNaturezaOperacao(), servico, null, "naturezaOperacao", true);

        return getValorGrupo(listaErros, grupo);
    }
}
