package evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil.Padrao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class IntegracaoTecnospeed {

    /**
     * Read once per instance from the general parameters, so a later change to those settings does
     * not reach an instance that already exists.
     */
    final int CASAS = ParametrosGerais.getCasasPrecoImposto();
    final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoImposto();

    /**
     * These stay null until assigned, and the group builders dereference them without checks. The
     * note, its service and its branch must be set before any get… method runs.
     */
    private FilialBean filialBean = null;
    private NotaFiscalBean notaBean = null;
    private NotaFiscalServicoBean notaServico = null;

    class GrupoValoresServicoPrestado extends Grupo {

        /**
         * Each Campo carries the list of Padrao layouts it is declared for, along with its tag
         * name and data type.
         */
        Campo valorIssServico = new Campo("ValorIssServico", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.EQUIPLANO}, "valor do ISS do serviço");
        Campo aliquotaCOFINS = new Campo("AliquotaCOFINS", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota COFINS");
        Campo aliquotaINSS = new Campo("AliquotaINSS", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota INSS");
        Campo aliquotaIR = new Campo("AliquotaIR", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota IR");
        Campo aliquotaCSLL = new Campo("AliquotaCSLL", TecnospeedUtil.TipoDado.MONETARIO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF, Padrao.EQUIPLANO, Padrao.FGMAISS_OFFLINE}, "alíquota CSLL");

        public GrupoValoresServicoPrestado() {
            this.nomeGrupo = "ValoresServicoPrestado";
            // valorIssServico and the COFINS, INSS, IR and CSLL rates are declared in this class.
            // The other fields listed come from Grupo.
            this.campos = new Campo[]{valorServicos, valorDeducoes,
                        valorPis, valorCofins, valorInss,
                        valorIr, valorCsll, valorIss,
                        valorIssRetido, outrasRetencoes, baseCalculo,
                        valorLiquidoNfse, valorUnitarioServico,
                        valorIssServico, descontoIncondicionado, descontoCondicionado,
                        aliquotaISS, aliquotaPIS, aliquotaCOFINS,
                        aliquotaINSS, aliquotaIR, aliquotaCSLL
                    };
        }
    }

    /**
     * Holds the fields of one return: handle, batch, NFS-e number, RPS number, protocol and
     * status, plus whether it was a rejection.
     */
    private class RetornoTecnospeed {

        private boolean isRejeicao = false;
        private Long handle = null;
        private Long lote = null;
        private Long numeroNFSe = null;
        private String statusRetorno = null;
        /**
         * Unlike statusRetorno, this starts as an empty string, so the getter returns null only if
         * null is set explicitly.
         */
        private String statusRetornoOriginal = "";
        private String protocolo = null;
        private Long numeroRps = null;
        private Long idIntegracao = null;

        public void setStatusRetornoOriginal(String statusRetornoOriginal) {
            this.statusRetornoOriginal = statusRetornoOriginal;
        }

        public String getStatusRetornoOriginal() {
            return statusRetornoOriginal;
        }



        public boolean isRejeicao() {
            return isRejeicao;
        }

        public void setRejeicao(boolean isRejeicao) {
            this.isRejeicao = isRejeicao;
        }

        public void setHandle(Long handle) {
            this.handle = handle;
        }

        public void setLote(Long lote) {
            this.lote = lote;
        }

        public void setNumeroNFSe(Long numeroNFSe) {
            this.numeroNFSe = numeroNFSe;
        }

        public void setStatusRetorno(String statusRetorno) {
            this.statusRetorno = statusRetorno;
        }

        public void setProtocolo(String protocolo) {
            this.protocolo = protocolo;
        }

        public String getProtocolo() {
            return protocolo;
        }

        public Long getHandle() {
            return handle;
        }

        public Long getLote() {
            return lote;
        }

        public Long getNumeroNFSe() {
            return numeroNFSe;
        }

        public String getStatusRetorno() {
            // Apostrophes are replaced with spaces, not removed, so the length stays the same.
            // statusRetorno starts as null, so calling this before a status is set throws
            // NullPointerException.
            return statusRetorno.replace("'", " "); //Remove o apóstrofo
        }

        public Long getNumeroRps() {
            return numeroRps;
        }

        public void setNumeroRps(Long numeroRps) {
            this.numeroRps = numeroRps;
        }

        public Long getIdIntegracao() {
            return idIntegracao;
        }

        public void setIdIntegracao(Long idIntegracao) {
            this.idIntegracao = idIntegracao;
        }

        public RetornoTecnospeed() {
        }

        /**
         * Leaves protocolo, numeroRps and idIntegracao null and isRejeicao false.
         */
        public RetornoTecnospeed(Long handle, Long lote, Long numeroNFSe,
                String statusRetorno) {
            this.handle = handle;
            this.lote = lote;
            this.numeroNFSe = numeroNFSe;
            this.statusRetorno = statusRetorno;
        }
    }

    /**
     * Holds a PDF return as bytes or as a URL, with its status and rejection flag. The array is
     * kept and returned as the same reference.
     */
    private class RetornoPDFTecnospeed {

        private boolean isRejeicao = false;
        private byte[] pdf = null;
        private String url = null;
        private String statusRetorno = null;

        public String getStatusRetorno() {
            return statusRetorno;
        }

        public void setStatusRetorno(String statusRetorno) {
            this.statusRetorno = statusRetorno;
        }

        public boolean isRejeicao() {
            return isRejeicao;
        }

        public void setRejeicao(boolean isRejeicao) {
            this.isRejeicao = isRejeicao;
        }

        public void setPDF(byte[] pdf) {
            this.pdf = pdf;
        }

        public void setURL(String url) {
            this.url = url;
        }

        public byte[] getPDF() {
            return pdf;
        }

        public String getURL() {
            return url;
        }

        public RetornoPDFTecnospeed() {
        }
    }

    /**
     * Same shape as the PDF return, but the bytes are a zipped XML.
     */
    private class RetornoXMLTecnospeed {

        private boolean isRejeicao = false;
        private byte[] zipXML = null;
        private String url = null;
        private String statusRetorno = null;

        public String getStatusRetorno() {
            return statusRetorno;
        }

        public void setStatusRetorno(String statusRetorno) {
            this.statusRetorno = statusRetorno;
        }

        public boolean isRejeicao() {
            return isRejeicao;
        }

        public void setRejeicao(boolean isRejeicao) {
            this.isRejeicao = isRejeicao;
        }

        public void setZipXML(byte[] zipXML) {
            this.zipXML = zipXML;
        }

        public void setURL(String url) {
            this.url = url;
        }

        public byte[] getZipXML() {
            return zipXML;
        }

        public String getURL() {
            return url;
        }

        public RetornoXMLTecnospeed() {
        }
    }

    /**
     * Builds the service-values group from notaBean and notaServico. Problems with the values are
     * collected in listaErros through getValorGrupo, and its result string is returned.
     * notaBean.getFilial() must not be null.
     */
    private String getValoresServicoPrestado(ArrayList<ErrosCampos> listaErros) {
        GrupoValoresServicoPrestado grupo = new GrupoValoresServicoPrestado();

        grupo.valorServicos.setValor(notaBean.getSubTotal(), notaBean, null, "subTotal");


        // Deductions are sent only when the service, its inner service and the flag on it are all
        // present. A null anywhere in that chain sends 0 instead of failing.
        boolean isDeducao = notaBean.getServico() != null && notaBean.getServico().getServico() != null && notaBean.getServico().getServico().getEnviaDeducaoNfe();

        grupo.valorDeducoes.setValor(isDeducao ? notaBean.getValorDeducoes() : 0, notaBean, null, null);

        // ISS value rule: issValor is used only when it is positive and the branch is not in
        // Simples Nacional. Otherwise the retained ISS is used if it is positive. If neither
        // applies, valorIss is never set here.
        if (notaBean.getIssValor() > 0 && !notaBean.getFilial().getSimplesNacional()) {
            grupo.valorIss.setValor(notaBean.getIssValor(), notaBean, null, "issValor");

        } else if (notaBean.getValorISSRetido() > 0) {
            grupo.valorIss.setValor(notaBean.getValorISSRetido(), null, null, "issRetido");

        }

        // Each withheld tax value is set only when it is greater than zero. A zero or negative
        // amount leaves the field as the group created it.
        if (notaBean.getValorPisRetido() > 0) {
            grupo.valorPis.setValor(notaBean.getValorPisRetido(), notaBean, null, "pisValor");
        }
        if (notaBean.getValorCofinsRetido() > 0) {
            grupo.valorCofins.setValor(notaBean.getValorCofinsRetido(), notaBean, null, "cofinsValor");
        }

        if (notaBean.getValorInssRetido() > 0) {
            grupo.valorInss.setValor(notaBean.getValorInssRetido(), notaBean, null, "inssValor");
        }

        if (notaBean.getValorIrrfRetido() > 0) {
            grupo.valorIr.setValor(notaBean.getValorIrrfRetido(), notaBean, null, "irrfValor");
        }

        if (notaBean.getValorCsllRetido() > 0) {
            grupo.valorCsll.setValor(notaBean.getValorCsllRetido(), notaBean, null, "csllValor");
        }

        // The base goes through BigDecimal rounding and then back to double, so the field gets the
        // value rounded to CASAS places rather than the raw accumulated double.
        grupo.baseCalculo.setValor(getBaseCalculoNota().doubleValue(), notaBean, null, "baseCalculo");

        grupo.valorLiquidoNfse.setValor(notaBean.getValorLiquido(), notaBean, null, "valorLiquido");
        grupo.valorUnitarioServico.setValor(notaServico.getValor(), notaServico, null, "valor");

        grupo.descontoIncondicionado.setValor(notaBean.getValorDescontoIncondicionado(), notaBean, null, "valorDescontoIncondicionado");
        // Conditional discount is always sent as zero, whatever the note holds.
        grupo.descontoCondicionado.setValor(0.0, null, null, null);
        // Each rate uses the withheld percentage when it is positive and otherwise falls back to
        // the plain percentage. For example, ISS retained at 0 and issPercentual at 5 sends 5. ISS
        // retained at 2 sends 2 whatever issPercentual is.
        grupo.aliquotaISS.setValor(notaBean.getPercentualISSRetido() > 0 ? notaBean.getPercentualISSRetido() : notaBean.getIssPercentual(), notaBean, null, "issPercentual");
        grupo.aliquotaPIS.setValor(notaBean.getPercentualPisRetido() > 0 ? notaBean.getPercentualPisRetido() : notaBean.getPisPercentual(), notaBean, null, "pisPercentual");
        grupo.aliquotaCOFINS.setValor(notaBean.getPercentualCofinsRetido() > 0 ? notaBean.getPercentualCofinsRetido() : notaBean.getCofinsPercentual(), notaBean, null, "cofinsPercentual");
        grupo.aliquotaINSS.setValor(notaBean.getPercentualInssRetido() > 0 ? notaBean.getPercentualInssRetido() : notaBean.getInssPercentual(), notaBean, null, "inssPercentual");
        grupo.aliquotaIR.setValor(notaBean.getPercentualIrrfRetido() > 0 ? notaBean.getPercentualIrrfRetido() : notaBean.getIrrfPercentual(), notaBean, null, "irrfPercentual");
        grupo.aliquotaCSLL.setValor(notaBean.getPercentualCsllRetido() > 0 ? notaBean.getPercentualCsllRetido() : notaBean.getCsllPercentual(), notaBean, null, "csllPercentual");

        return getValorGrupo(listaErros, grupo);
    }

    //Retorna a base de cálculo da nota
    private BigDecimal getBaseCalculoNota() {
        //Impostos
        double valorBaseCalculo = notaBean.getImpostoAcumulado();
        // new BigDecimal(double) keeps the exact binary value of the accumulated amount, and
        // setScale then rounds it to CASAS places using ROUND. For example, 0.1 becomes
        // 0.1000000000000000055511151231257827…, which with 2 places and HALF_UP gives 0.10.
        BigDecimal baseCalculo = new BigDecimal(valorBaseCalculo);
        baseCalculo = baseCalculo.setScale(CASAS, ROUND);
        return baseCalculo;
    }

    class GrupoPrestadorServico extends Grupo {

        Campo cpfCnpjPrestador = new Campo("CpfCnpjPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.EQUIPLANO, 
                                                                                                            Padrao.ABRASF_2, Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.LONDRINA, 
                                                                                                            Padrao.IPM, Padrao.FIORILLI, Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, Padrao.AMTEC,
                                                                                                            Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, 
                                                                                                            Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "CPF/CNPJ do prestador");
        Campo inscricaoMunicipalPrestador = new Campo("InscricaoMunicipalPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, 
                                                                                                                                  Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, 
                                                                                                                                  Padrao.ABRASF_2, Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.ISSONLINE, 
                                                                                                                                  Padrao.LONDRINA, Padrao.FIORILLI,Padrao.SIGISS, Padrao.AMTEC, 
                                                                                                                                  Padrao.SIM, Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, 
                                                                                                                                  Padrao.ISSWEB, Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "inscrição municipal do prestador");
        Campo razaoSocialPrestador = new Campo("RazaoSocialPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{ Padrao.TECNOSPEED, Padrao.DSF, Padrao.SIL_TECNOLOGIA
                                                                                                                  ,Padrao.ABRASF_2_2}, "razão social do prestador");
        Campo dddPrestador = new Campo("DDDPrestador", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "DDD do prestador", false);
        Campo telefonePrestador = new Campo("TelefonePrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "telefone do prestador", false);
        Campo seriePrestacao = new Campo("SeriePrestacao", TecnospeedUtil.TipoDado.INTEIRO, new Padrao[]{Padrao.TECNOSPEED, Padrao.DSF}, "série de prestação");
        Campo enderecoPrestador = new Campo("EnderecoPrestador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF_2_2},"Endereço do prestador", true);

        public GrupoPrestadorServico() {
            this.nomeGrupo = "PrestadorServico";
            this.campos = new Campo[]{cpfCnpjPrestador, inscricaoMunicipalPrestador, razaoSocialPrestador, dddPrestador, telefonePrestador, seriePrestacao, enderecoPrestador};
        }
    }

    /**
     * Builds the provider group from filialBean and returns getValorGrupo's result, with problems
     * added to listaErros.
     */
    private String getPrestadorServico(ArrayList<ErrosCampos> listaErros) {
        String foneCompleto = filialBean.getFone();
        // The branch keeps a single phone string, and DDD and number are both split out of it.
        // Both fields therefore point back to the same "fone" property.
        Integer ddd = Funcoes.getDDD(foneCompleto);
        Integer fone = Funcoes.getTelefone(foneCompleto);
        GrupoPrestadorServico grupo = new GrupoPrestadorServico();
        // Only "-", "." and "/" are stripped. For example, "12.345.678/0001-90" becomes
        // "12345678000190", while spaces or other characters pass through unchanged.
        grupo.cpfCnpjPrestador.setValor(StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj", true);
        grupo.inscricaoMunicipalPrestador.setValor(filialBean.getInscricaoMunicipal(), filialBean, null, "inscricaoMunicipal", true);
        // The corporate name goes through trataCaracteresEspeciais before being set; the other
        // text fields here are sent as read.
        grupo.razaoSocialPrestador.setValor(StringUtil.trataCaracteresEspeciais(filialBean.getRazaoSocial()), filialBean, null, "razaoSocial", true);
        grupo.dddPrestador.setValor(ddd, filialBean, null, "fone");
        grupo.telefonePrestador.setValor(fone, filialBean, null, "fone");
        // Série de prestação is fixed at 99 and does not come from the branch.
        grupo.seriePrestacao.setValor(99, null, null, null);
        grupo.enderecoPrestador.setValor(filialBean.getEndereco(), filialBean, null, "endereco", true);
        
        return getValorGrupo(listaErros, grupo);
    }

    class GrupoTomadorServico extends Grupo {

        /**
         * The tomador's CPF/CNPJ is typed INDEFINIDO, while the prestador's is TEXTO.
         */
        Campo cpfCnpjTomador = new Campo("CpfCnpjTomador", TecnospeedUtil.TipoDado.INDEFINIDO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA,
                                                                                                            Padrao.ABRASF_2, Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.LONDRINA, Padrao.FIORILLI,
                                                                                                                    Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, Padrao.E_GOVERNE, Padrao.AMTEC, Padrao.SIM,
                                                                                                                    Padrao.SAATRI, Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, Padrao.TECSYSTEM, 
                                                                                                                    Padrao.METROPOLIS, Padrao.DEVEL}, "CPF/CNPJ do tomador");
        Campo razaoSocialTomador = new Campo("RazaoSocialTomador", TecnospeedUtil.TipoDado.TEXTO, new Padrao[]{Padrao.TECNOSPEED, Padrao.ABRASF, Padrao.DSF, Padrao.PRODAM, 
                                                                                                                Padrao.EQUIPLANO, Padrao.SIL_TECNOLOGIA, Padrao.ABRASF_2, 
                                                                                                                Padrao.ABRASF_2_2,Padrao.ABRASF_2_1, Padrao.ISSONLINE, Padrao.LONDRINA, 
                                                                                                                       Padrao.FIORILLI, Padrao.SIGISS, Padrao.FGMAISS_OFFLINE, 
                                                                                                                       Padrao.E_GOVERNE, Padrao.AMTEC, Padrao.SIM, Padrao.SAATRI, 
                                                                                                                       Padrao.SEMFAZONLINE, Padrao.ISSSIMPLES, Padrao.ISSWEB, 
                                                                                                                       Padrao.TECSYSTEM, Padrao.METROPOLIS, Padrao.DEVEL}, "razão social do tomador");
        
    }
}
