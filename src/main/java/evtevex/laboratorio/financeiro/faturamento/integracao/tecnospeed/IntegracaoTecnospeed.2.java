package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;
import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.StringUtil;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds text for the Tecnospeed groups from filialBean, notaBean and notaServico. All three start
 * null, and tipoCadastro starts as "". They must be set before a getter runs, or it throws
 * NullPointerException.
 */
public class IntegracaoTecnospeed {

    private FilialBean filialBean = null;
    private NotaFiscalBean notaBean = null;
    private NotaFiscalServicoBean notaServico = null;
    private String tipoCadastro = "";

    /**
     * Each Campo carries its tag name, data type, the Padrao values listed for it and a
     * description. Some also take a trailing false argument.
     */
    class GrupoDadosLoteRPS extends Grupo {

        Campo idLote = new Campo("IdLote", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "id do lote", false);
        Campo numeroLote = new Campo("NumeroLote", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "número do lote", false);
        Campo cpfCnpjRemetente = new Campo("CpfCnpjRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "CPF/CNPJ do remetente");
        Campo inscricaoMunicipalRemetente = new Campo("InscricaoMunicipalRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "inscrição municipal do remetente", false);
        Campo razaoSocialRemetente = new Campo("RazaoSocialRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.AMTEC},
                "razão social do remetente");
        Campo codigoCidadeRemetente = new Campo("CodigoCidadeRemetente", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.AMTEC},
                "código da cidade do remetente");
        Campo quantidadeRps = new Campo("QuantidadeRps", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "quantidade do RPS");
        Campo transacao = new Campo("Transacao", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.AMTEC},
                "transação");
        Campo dataInicio = new Campo("DataInicio", TecnospeedUtil.TipoDado.DATA,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.AMTEC},
                "data inicial");
        Campo dataFim = new Campo("DataFim", TecnospeedUtil.TipoDado.DATA,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.AMTEC},
                "data final");
        Campo versao = new Campo("Versao", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE},
                "versão");
        Campo metodoEnvio = new Campo("MetodoEnvio", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.AMTEC},
                "método de envio");
        Campo valorTotalServicos = new Campo("ValorTotalServicos", TecnospeedUtil.TipoDado.MONETARIO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC},
                "valor total dos serviços");
        Campo valorTotalDeducoes = new Campo("ValorTotalDeducoes", TecnospeedUtil.TipoDado.MONETARIO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC},
                "valor total das deduções");
        Campo valorTotalBaseCalculo = new Campo("ValorTotalBaseCalculo", TecnospeedUtil.TipoDado.MONETARIO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.AMTEC},
                "valor total da base de cálculo");

        /**
         * The campos array decides which fields belong to the group. A Campo declared above but
         * left out of this array is not part of the group.
         */
        public GrupoDadosLoteRPS() {
            this.nomeGrupo = "DadosLoteRPS";
            this.campos = new Campo[]{idLote,
                numeroLote,
                cpfCnpjRemetente,
                inscricaoMunicipalRemetente,
                razaoSocialRemetente,
                codigoCidadeRemetente,
                quantidadeRps,
                transacao,
                dataInicio,
                dataFim,
                versao,
                metodoEnvio,
                valorTotalServicos,
                valorTotalDeducoes,
                valorTotalBaseCalculo
            };
        }
    }

    /**
     * Fills the DadosLoteRPS group for a lot holding a single RPS and passes it with listaErros to
     * getValorGrupo. Needs filialBean, notaBean, notaServico and tipoCadastro to be non-null.
     */
    private String getDadosLoteRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoDadosLoteRPS grupo = new GrupoDadosLoteRPS();
        grupo.idLote.setValor(null, null, null, null);
        // NumeroLote and QuantidadeRps are always 1 here, because each call covers exactly one
        // note.
        grupo.numeroLote.setValor((int) 1, null, null, null);
        // Only "-", "." and "/" are stripped, so "12.345.678/0001-90" becomes "12345678000190".
        // Any other character stays in the value.
        grupo.cpfCnpjRemetente.setValor(StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj", true);
        // For tipoCadastro "P" or "E", no bean goes with the municipal registration. Any other
        // value, including the initial "", passes filialBean. This is the only remetente field
        // here whose last argument is false.
        grupo.inscricaoMunicipalRemetente.setValor(filialBean.getInscricaoMunicipal(), (tipoCadastro.equals("P") || tipoCadastro.equals("E") ? null : filialBean), null, "inscrMunicipal", false);
        grupo.razaoSocialRemetente.setValor(filialBean.getRazaoSocial(), filialBean, null, "razaoSocial", true);
        // A filial without a city sends a null IBGE code. A fresh CidadeVO stands in for the bean,
        // so the call still gets a non-null object, and getCidade() is never dereferenced when
        // null.
        grupo.codigoCidadeRemetente.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeVO() : filialBean.getCidade(), filialBean, "codigoIbge", true);
        grupo.quantidadeRps.setValor(1, null, null, null);
        // Transacao goes as the text "true", not a boolean.
        grupo.transacao.setValor("true", null, null, null);
        // Start and end dates come from two separate new Date() calls at build time, so they can
        // differ by a few milliseconds.
        grupo.dataInicio.setValor(new Date(), null, null, null);
        grupo.dataFim.setValor(new Date(), null, null, null);
        grupo.versao.setValor(null, null, null, null);
        grupo.metodoEnvio.setValor("WS", null, null, null);
        grupo.valorTotalServicos.setValor(notaServico.getValor(), notaServico, null, "valor", true);
        grupo.valorTotalDeducoes.setValor(notaBean.getValorDeducoes(), notaBean, null, "valorDeducoes", true);
        // getBaseCalculoNota() must not return null, because doubleValue() is called on its result
        // directly.
        grupo.valorTotalBaseCalculo.setValor(getBaseCalculoNota().doubleValue(), notaBean, null, "baseCalculo", true);
        return getValorGrupo(listaErros, grupo);
    }
    
    /**
     * Identifies the RPS. idIntegracao is listed only for the TECNOSPEED padrão.
     */
    class GrupoIdentificadoresRPS extends Grupo {
        Campo idRps = new Campo("IdRps", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "id do RPS", false);
        Campo numeroRps = new Campo("NumeroRps", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.EQUIPLANO, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.ISSONLINE, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.FGMAISS_OFFLINE, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "número do RPS");
        Campo serieRps = new Campo("SerieRps", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.DSF, TecnospeedUtil.Padrao.PRODAM, TecnospeedUtil.Padrao.SIL_TECNOLOGIA, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.LONDRINA, TecnospeedUtil.Padrao.NOTA_CONTROL, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "série do RPS");
        Campo tipoRps = new Campo("TipoRps", TecnospeedUtil.TipoDado.TEXTO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED, TecnospeedUtil.Padrao.ABRASF, TecnospeedUtil.Padrao.ABRASF_2, TecnospeedUtil.Padrao.ABRASF_2_2, TecnospeedUtil.Padrao.ABRASF_2_1, TecnospeedUtil.Padrao.FIORILLI, TecnospeedUtil.Padrao.SIGISS, TecnospeedUtil.Padrao.AMTEC, TecnospeedUtil.Padrao.SIM, TecnospeedUtil.Padrao.SAATRI, TecnospeedUtil.Padrao.SEMFAZONLINE, TecnospeedUtil.Padrao.ISSSIMPLES, TecnospeedUtil.Padrao.ISSWEB, TecnospeedUtil.Padrao.TECSYSTEM, TecnospeedUtil.Padrao.METROPOLIS, TecnospeedUtil.Padrao.DEVEL},
                "tipo do RPS");
        //id Integração
        Campo idIntegracao = new Campo("idIntegracao", TecnospeedUtil.TipoDado.INTEIRO,
                new TecnospeedUtil.Padrao[]{TecnospeedUtil.Padrao.TECNOSPEED},
                "ID Integração");

        public GrupoIdentificadoresRPS() {
            this.nomeGrupo = "IdentificadoresRPS";
            this.campos = new Campo[]{idRps,
                numeroRps,
                serieRps,
                tipoRps,
                idIntegracao};
        }
    }

    /**
     * Fills IdentificadoresRPS for notaBean. IdRps is always null and TipoRps is always "1".
     * NumeroRps and idIntegracao depend on the sign of the RPS number and on the series.
     */
    private String getIdentificadoresRPS(ArrayList<ErrosCampos> listaErros) {
        GrupoIdentificadoresRPS grupo = new GrupoIdentificadoresRPS();
        grupo.idRps.setValor(null, null, null, null);
        if (notaBean.getNumeroRps() < 0) {
            // RPS negativo: o valor absoluto vai como ID de integração
            grupo.numeroRps.setValor(0, notaBean, null, "numeroRps", true);
            grupo.idIntegracao.setValor(notaBean.getNumeroRps() * -1, notaBean, null, "IDIntegracao", true);
        } else if (notaBean.getSerie() != null && notaBean.getSerie().getSolicitarRps()) {
            // When the series asks for an RPS, idIntegracao takes the temporary number from
            // NotaFiscalService instead of the note's own number. NumeroRps is still sent as
            // stored.
            Long rpsTemp = NotaFiscalService.getRpsTemporario(notaBean);
            grupo.idIntegracao.setValor(rpsTemp, notaBean, null, "IDIntegracao", true);
            grupo.numeroRps.setValor(notaBean.getNumeroRps(), notaBean, null, "numeroRps", true);
        } else {
            // In this branch idIntegracao is never set, so only NumeroRps identifies the note.
            grupo.numeroRps.setValor(notaBean.getNumeroRps(), notaBean, null, "numeroRps", true);
        }
        // Same pattern as the city: a note without a series sends a null series code, with a fresh
        // SeriesBean as the bean so the call never dereferences null.
        grupo.serieRps.setValor(notaBean.getSerie() == null ? null : notaBean.getSerie().getCodigo(), notaBean.getSerie() == null ? new SeriesBean() : notaBean.getSerie(), notaBean, "codigo", true);
        grupo.tipoRps.setValor("1", null, null, null);
        return getValorGrupo(listaErros, grupo);
    }

}
