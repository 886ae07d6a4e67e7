package evtevex.laboratorio.financeiro.faturamento.integracao.remover;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;
import evtevex.laboratorio.financeiro.faturamento.integracao.DialogoErros;
import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.bean.cadastro.CidadeBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

public class IntegracaoG2KA {

    private enum StatusRPS implements DadosEspeciaisCombo {

        Normal("Normal", 1),
        Cancelado("Cancelado", 2),
        Extraviada("Extraviada", 3);
        int codigo = -1;
        String descricao = null;

        /**
         * Constructor arguments are (descricao, codigo), the reverse of the order
         * getCodigo/toString are usually read in.
         */
        StatusRPS(String descricao, int codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return descricao;
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        /**
         * Matches on the numeric code written as decimal text, e.g. "2" gives Cancelado. Any
         * unknown code, and null, gives null.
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

    private enum TipoRPS implements DadosEspeciaisCombo {

        RPS("RPS", 1),
        NotaFiscalConjugada("Nota Fiscal Conjugada (Mista)", 2),
        CupomTipoPadrao("Cupom Tipo Padrão: 1", 3);
        int codigo = -1;
        String descricao = null;

        TipoRPS(String descricao, int codigo) {
            this.descricao = descricao;
            this.codigo = codigo;
        }

        @Override
        public String toString() {
            return descricao;
        }

        @Override
        public Object getCodigo() {
            return codigo;
        }

        /**
         * Same lookup rule as StatusRPS.get: "3" gives CupomTipoPadrao, and an unknown code or
         * null gives null.
         */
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

    /**
     * Classe referente ao grupo Z do layout de importação para envio de dados de
     * documentos fiscais eletrônicos.
     */
    class GrupoZ extends Grupo {

        Campo outrasInformacoes = new Campo("OutrasInformacoes", "Campo Livre para Informações Adicionais", 3, 0, 255,
                null, Padrao.GRUPO_Z_LIVRE, Padrao.GRUPO_Z_LIVRE_NAO_APLICA);

        public GrupoZ() {
            super();
            nomeGrupo = "Z";
            ordemCampos = new Campo[]{outrasInformacoes};
            padroes = Padrao.GRUPO_Z_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo IDENTIFICADOR do layout de importação para envio de dados de
     * documentos fiscais eletrônicos.
     */
    class GrupoIdentificador extends Grupo {

        Campo codigoMunicipio = new Campo("codigoMunicipio", "Código do Município (IBGE)", 1, null, 7,
                null, Padrao.GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO, Padrao.GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO_NAO_APLICA);

        public GrupoIdentificador() {
            super();
            nomeGrupo = "IDENTIFICADOR";
            ordemCampos = new Campo[]{codigoMunicipio};
            padroes = Padrao.GRUPO_IDENTIFICADOR_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo IDENTIFICADOR CodigoMunicipio do layout de importação para envio de dados de
     * documentos fiscais eletrônicos.
     */
    class GrupoIdentificadorCodigoMunicipio extends Grupo {

        Campo codigoMunicipio = new Campo("codigoMunicipio", "Código do Município (IBGE)", 1, null, 7,
                null, Padrao.GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO, Padrao.GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO_NAO_APLICA);

        public GrupoIdentificadorCodigoMunicipio() {
            super();
            nomeGrupo = "CodigoMunicipio";
            ordemCampos = new Campo[]{codigoMunicipio};
            padroes = Padrao.GRUPO_IDENTIFICADOR_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo A da solicitação de impressão de
     * documentos fiscais eletrônicos.
     */
    class GrupoImpressaoA extends Grupo {

        Campo cnpj = new Campo("cnpj", "CNPJ do emitente", 7, null, 14,
                null, Padrao.GRUPO_IMPRESSAO_A_CNPJ, Padrao.GRUPO_IMPRESSAO_A_CNPJ_NAO_APLICA);

        public GrupoImpressaoA() {
            super();
            nomeGrupo = "A";
            ordemCampos = new Campo[]{cnpj};
            padroes = Padrao.GRUPO_IMPRESSAO_A_OBRIGATORIO;
        }
    }
    private final String VERSAO_MANUAL = "1.36.0";
    private NotaFiscalBean notaBean = null;
    private NotaFiscalBean notaAnterior = null;
    private FilialBean filialBean = null;
    private PacienteBean paciente = null;
    private ConvenioBean convenio = null;
    private boolean isPessoaFisica = false;
    private boolean isUtilizarConvenio = false;
    private NotaFiscalServicoBean notaServico = null;
    private ServicoBean servico = null;
    private Padrao padrao = null;
    private ArrayList<ErrosCampos> listaErros = null;
    /**
     * Decimal places and rounding for tax values are read from ParametrosGerais once per instance.
     * Later changes to those parameters are not seen by an existing instance.
     */
    private final int CASAS = ParametrosGerais.getCasasPrecoImposto();
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoImposto();
    private boolean isNaturezaOperacao110 = false;
    // ** tipos de dados
    public static final int TIPO_CARACTER = 3;
    public static final int TIPO_DATA = 4;
    public static final int TIPO_MONETARIO = 2;
    public static final int TIPO_PERCENTUAL = 10;
    public static final int TIPO_NUMERICO = 1;
    public static final int TIPO_CPF = 8;
    /**
     * The Campo definitions above use these same codes as their third argument: 7 for the CNPJ in
     * GrupoImpressaoA, 1 for the IBGE municipality code, 3 for the free text in group Z.
     */
    public static final int TIPO_CNPJ = 7;
    public static final int TIPO_CEP = 9;
    public static final int TIPO_EMAIL = 15;
    public static final int TIPO_BOOLEANO = 100;
    public static final int TIPO_TELEFONE = 101;
    /**
     * Decided once, when the class loads. Creating debug.evtevex in the user's home directory
     * afterwards has no effect until restart. When true, each generated document is printed to
     * standard output.
     */
    public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    private final String CAMINHO_INTEGRACAO_WSDL = "/sped/integracao?WSDL";
    private final String CAMINHO_IMPRESSAO_WSDL = "/sped/print?WSDL";
    private final String OPERACAO_ENVIAR_TEXTO = "enviarDocumentoFormatoTexto";
    private final String OPERACAO_ENVIAR_XML = "enviarDocumentoFormatoXML";
    private final String OPERACAO_CANCELAR_TEXTO = "enviarCancelamentoFormatoTexto";
    private final String OPERACAO_CANCELAR_XML = "enviarCancelamentoFormatoXML";
    private final String OPERACAO_IMPRIMIR = "imprimirDocumento";
    private final String GET_DADOS_ENVIO = "getDadosEnvio";
    private final String GET_PDF_COMPACTADO = "getPDFCompactado";
    private final String GET_PDF_DOCUMENTOS = "getPDFDocumentos";

    /**
     * Looks only at fields declared in the given class itself, not inherited ones. Returns null
     * for a null class or a missing or inaccessible field, and never throws.
     */
    private static Field getField(Class classe, String nomeCampo) {
        if (classe != null) {
            try {
                return classe.getDeclaredField(nomeCampo);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Envia via webservice os dados da nota fiscal eletrônica a partir do beanBase informado.
     * @param notaBean Nota fiscal a ser enviada
     * @param gerarNumeracaoRPS Informa se deverá ser buscada a próxima numeração de RPS.
     * @return Retorna true se o processo foi bem sucedido. False caso o processo falhe.
     * @throws Exception Caso ocorra algum erro.
     */
    public boolean enviarNotaFiscalEletronica(NotaFiscalBean notaBean, boolean gerarNumeracaoRPS) throws Exception {
        if (notaBean == null) {
            return false;
        }
        //Verifica se deve buscar o próximo número de RPS ou manter o da nota emitida anteriormente.
        if (gerarNumeracaoRPS || (notaBean.getNumeroRps() == null || notaBean.getNumeroRps() <= 0) || notaBean.getSerieAlterada()) {
            // A new RPS number is fetched when the caller asks for one, when the note has none
            // (null or ≤ 0), or when its series changed. Otherwise the number of the earlier
            // emission is kept, so a resend reuses it.
            notaBean.setNumeroRps(NotaFiscalService.getNumeroRPSComLock(notaBean));
        } else {
            if (notaBean.getNumeroRps() == null || notaBean.getNumeroRps() < 1) {
                notaBean.setNumeroRps(0l);
            }
        }
        StringBuilder buf = null;
        // Every pass rebuilds the whole document from the start. preencheBean reloads the filial,
        // the paciente or convênio, and the serviço, so data changed while the error dialog was
        // open is read again. The loop ends only on a pass with no errors. Closing the dialog
        // without OK returns false and sends nothing.
        while (true) {
            preencheBean(notaBean);
            // Error list for this pass. add() drops nulls and duplicates, and returns false for
            // both. Two errors count as the same when their descriptions match ignoring case,
            // their beans have the same class, and the beans' primary keys are both non-null with
            // equal toString(). If the comparison throws, a message is shown and the loop moves
            // on, so the new error may still be added.
            listaErros = new ArrayList<ErrosCampos>() {

                @Override
                public boolean add(ErrosCampos e) {
                    if (e != null) {
                        boolean jaExiste = false;
                        for (ErrosCampos erro : this) {
                            try {
                                if (e.getDescricao().equalsIgnoreCase(erro.getDescricao())) {
                                    // When the new error has no bean, this test fails and the
                                    // error is kept, even if its description repeats.
                                    if (e.getCampoNeogrid().bean != null && e.getCampoNeogrid().bean.getClass() == erro.getCampoNeogrid().bean.getClass()) {
                                        if (e.getCampoNeogrid().bean.getValorPrimaryKey() != null && erro.getCampoNeogrid().bean.getValorPrimaryKey() != null
                                                && (e.getCampoNeogrid().bean.getValorPrimaryKey().toString().equals(erro.getCampoNeogrid().bean.getValorPrimaryKey().toString()))) {
                                            jaExiste = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível comparar os objetos. \n" + e1.getMessage(), e1.getStackTrace());
                            }
                        }
                        if (jaExiste) {
                            return false;
                        }
                        return super.add(e);
                    }
                    return false;
                }
            };
            listaErros.clear();
            buf = new StringBuilder();

            // Groups are appended in this sequence, so this is their order in the generated text.
            // A group that returns "" leaves no trace in the output.
            buf.append(escreveGrupoIdentificadorCodigoMunicipio());

            buf.append(escreveGrupoRPS());

            buf.append(escreveGrupoA());

            buf.append(escreveGrupoB(TipoRPS.RPS));

            buf.append(escreveGrupoC());

            buf.append(escreveGrupoD());
            buf.append(escreveGrupoE());
            buf.append(escreveGrupoF());
            buf.append(escreveGrupoG());
            buf.append(escreveGrupoH(StatusRPS.Normal));
            buf.append(escreveGrupoI());
            buf.append(escreveGrupoJ());
            buf.append(escreveGrupoJ1());
            buf.append(escreveGrupoK());
            buf.append(escreveGrupoKD());
            buf.append(escreveGrupoK1());
            buf.append(escreveGrupoKI());
            buf.append(escreveGrupoK2());
            buf.append(escreveGrupoL());
            buf.append(escreveGrupoL1());
            buf.append(escreveGrupoM());
            buf.append(escreveGrupoN());
            buf.append(escreveGrupoO());
            buf.append(escreveGrupoP());
            buf.append(escreveGrupoQ());
            buf.append(escreveGrupoY());
            buf.append(escreveGrupoZ());

            if (debug) {
                System.out.println(buf.toString());
            }
            if (listaErros.size() > 0) {
                DialogoErros janelaErro = new DialogoErros(Laboratorio.getInstancia(), listaErros);
                janelaErro.setVisible(true);
                if (!DialogoErros.isOk()) {
                    return false;
                }
            } else {
                break;
            }
        }
        // If the number is still ≤ 0 after validation, the whole method runs again with
        // gerarNumeracaoRPS = true, which forces a fresh number. This outer call then returns true
        // whatever the inner call returned.
        if (notaBean.getNumeroRps() <= 0) {
            // Deve buscar um número de RPS novamente.
            enviarNotaFiscalEletronica(notaBean, true);
        } else {
            enviarNFSeWS(buf);
            gerarNumeracaoRPS = false;
        }
        return true;
    }

    /**
     * Returns the list from the most recent send, cancel or print call, or null before any of
     * them.
     */
    public ArrayList<ErrosCampos> getListaErros() {
        return listaErros;
    }

    private void preencheBean(NotaFiscalBean notaBean) throws Exception {
        this.notaBean = notaBean;
        notaServico = notaBean.getServico();
        try {
            // The filial always comes from Variaveis.filialPadrao, not from the note. Any lookup
            // failure is rethrown as a plain Exception that carries only the original message.
            filialBean = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + Variaveis.filialPadrao + ".\n" + e.getMessage());
        }
        isUtilizarConvenio = notaBean.getConvenio() != null;
        // Without a convênio the recipient is always treated as a pessoa física. With one, only
        // tipoPessoa "F" (any case) counts as física. A null tipoPessoa throws here.
        isPessoaFisica = isUtilizarConvenio ? notaBean.getConvenio().getTipoPessoa().equalsIgnoreCase("F") : true;
        // Both are cleared on every call so a paciente or convênio from a previous note cannot
        // carry over. Only one of them is loaded, depending on isUtilizarConvenio.
        paciente = null;
        convenio = null;
        if (!isUtilizarConvenio) {
            // Sem convênio, busca os dados do paciente.
            try {
                paciente = (PacienteBean) new PacienteService().get(notaBean.getPaciente().getFilial().getCodigo().toString(), notaBean.getPaciente().getCodigo().toString());
            } catch (Exception e) {
                throw new Exception("Paciente não identificado.\n" + e.getMessage());
            }
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("fil_codigo", notaBean.getFilial().getCodigo());
            map.put("con_codigo", notaBean.getConvenio().getCodigo());
            try {
                convenio = (ConvenioBean) new ConvenioService().getBean(map);
            } catch (ThreadDaoException e) {
                throw new Exception("Convênio não identificado.\n" + e.getMessage());
            }
        }

        if (notaBean.getServico() != null && notaBean.getServico().getServico() != null) {
            ServicoVO aux = notaBean.getServico().getServico();
            HashMap<String, Object> map = new HashMap<>();
            map.put("fil_codigo", aux.getFilial().getCodigo());
            map.put("svc_codigo", aux.getCodigo());
            try {
                servico = (ServicoBean) new ServicoService().getBean(map);
            } catch (ThreadDaoException e) {
                throw new Exception("Serviço não identificado.\n" + e.getMessage());
            }
        }
        // The layout standard is required. Without it the send is aborted before any group is
        // written.
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padrao = Padrao.get(filialBean.getPadraoLayoutNFSe());
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
        }
    }

    /**
     * The buffer is handed to the Swing event thread, so this method returns before that work
     * runs.
     */
    public void enviarNFSeWS(final StringBuilder buf) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Gera os dados de cancelamento da nota fiscal eletrônica.
     * @param notaBean Nota fiscal a ser cancelada.
     * @return Retorna true se o processo foi bem sucedido. False caso o processo falhe.
     * @throws Exception Caso ocorra algum erro.
     */
    public boolean cancelarNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
        if (notaBean == null) {
            return false;
        }
        this.notaBean = notaBean;
        try {
            filialBean = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + Variaveis.filialPadrao + ".\n" + e.getMessage());
        }
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padrao = Padrao.get(filialBean.getPadraoLayoutNFSe());
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
        }
        listaErros = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        buf.append(escreveGrupoIdentificador());
        buf.append(escreveGrupoCancelamento());
        if (listaErros.size() > 0) {
            DialogoErros erros = new DialogoErros(Laboratorio.getInstancia(), listaErros);
            erros.setVisible(true);
            if (!DialogoErros.isOk()) {
                return false;
            } else {
                // When the user confirms the error dialog, cancellation restarts from the top with
                // the same note. The outer call then returns true whatever the nested call
                // returned.
                cancelarNotaFiscalEletronica(notaBean);
            }
        }
        return true;
    }

    /**
     * Gera os dados da solicitação de impressão da danfse
     * @param notaBean Nota fiscal que deseja imprimir.
     * @return Retorna true se o processo foi bem sucedido. False caso o processo falhe.
     * @throws Exception Caso ocorra algum erro.
     */
    public boolean imprimirNotaFiscalEletronica(NotaFiscalBean notaBean) throws Exception {
        if (notaBean == null) {
            return false;
        }
        this.notaBean = notaBean;
        try {
            filialBean = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
        } catch (Exception e) {
            throw new Exception("Filial não identificada. Código: " + Variaveis.filialPadrao + ".\n" + e.getMessage());
        }
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padrao = Padrao.get(filialBean.getPadraoLayoutNFSe());
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
        }
        listaErros = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        buf.append(escreveGrupoImpressaoA());
        buf.append(escreveGrupoImpressaoI());
        if (listaErros.size() > 0) {
            DialogoErros erros = new DialogoErros(Laboratorio.getInstancia(), listaErros);
            erros.setVisible(true);
            // Printing returns false as soon as any error is listed. The dialog is only
            // informative here, and its OK result is not consulted.
            return false;
        }
        return true;
    }

    /**
     * Método gerar informações para o grupo A.
     */
    private String escreveGrupoImpressaoA() {
        GrupoImpressaoA grupo = new GrupoImpressaoA();
        // Punctuation is stripped from the CNPJ, e.g. "12.345.678/0001-90" becomes
        // "12345678000190", which is 14 digits and matches the size 14 declared for this field. A
        // null CNPJ is not guarded here, unlike the cancellation group.
        grupo.cnpj.setValor(StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj");
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo I.
     */
    private String escreveGrupoImpressaoI() {
        GrupoImpressaoI grupo = new GrupoImpressaoI();
        grupo.chave.setValor(notaBean.getChaveRpsNfse(), notaBean, null, "chaveRpsNfse");
        // One copy is requested, in the name of the logged-in user.
        grupo.vias.setValor(1, null, null, null);
        grupo.usuario.setValor(Variaveis.login, null, null, null);
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo Cancelamento.
     */
    private String escreveGrupoCancelamento() {
        GrupoCancelamento grupo = new GrupoCancelamento();
        // A null CNPJ is passed on as null instead of being cleaned, so the field itself reports
        // the missing value.
        grupo.cnpj.setValor(filialBean.getCnpj() == null ? null : StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj");
        grupo.chaveRps.setValor(notaBean.getChaveRpsNfse(), notaBean, null, "chaveRpsNfse");
        grupo.numeroNfse.setValor(notaBean.getNumero(), notaBean, null, "numero");
        grupo.protocoloRecebimento.setValor(notaBean.getProtocoloNfse(), notaBean, null, "protocoloNfse");
        // With no cancellation reason, both motivo fields receive null and the reason bean passed
        // along is null as well.
        grupo.motivo.setValor(notaBean.getMotivoCancelamento() == null ? null : notaBean.getMotivoCancelamento().getDescricao(), notaBean.getMotivoCancelamento(), notaBean, "descricao");
        grupo.codigoMotivo.setValor(notaBean.getMotivoCancelamento() == null ? null : notaBean.getMotivoCancelamento().getCodigoNfse(), notaBean.getMotivoCancelamento(), notaBean, "codigoNfse");
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo IDENTIFICADOR.
     */
    private String escreveGrupoIdentificador() {
        GrupoIdentificador grupo = new GrupoIdentificador();
        // When the filial has no city, the code is null and an empty CidadeBean is passed in its
        // place, so the field is still tied to a CidadeBean.
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo IDENTIFICADOR CodigoMunicipio.
     */
    private String escreveGrupoIdentificadorCodigoMunicipio() {
        // Same field as GrupoIdentificador; only the group name differs. Sending uses this one,
        // and cancellation uses GrupoIdentificador.
        GrupoIdentificadorCodigoMunicipio grupo = new GrupoIdentificadorCodigoMunicipio();
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");
        return grupo.toString();
    }

    /**
     * Método para gerar informações para o grupo Y.
     * No momento não está sendo implementado.
     */
    private String escreveGrupoY() {
        GrupoY grupo = new GrupoY();
        grupo.sequencial.setValor(null, null, null, null);
        grupo.numeroParcela.setValor(null, null, null, null);
        grupo.dataVencimento.setValor(null, null, null, null);
        grupo.valor.setValor(null, null, null, null);
        // Every field is set to null, so the group is written only if haInformacoes() still
        // reports data. Otherwise "" is returned and the group is left out of the document.
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo Z.
     * No momento não está sendo implementado.
     */
    private String escreveGrupoZ() {
        GrupoZ grupo = new GrupoZ();
        grupo.outrasInformacoes.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo Q.
     * No momento não está sendo implementado.
     */
    private String escreveGrupoQ() {
        GrupoQ grupo = new GrupoQ();
        grupo.codigoObra.setValor(null, null, null, null);
        grupo.art.setValor(null, null, null, null);
        grupo.aliqDeducConstCivil.setValor(null, null, null, null);
        grupo.servPrestViaPublica.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo P.
     * No momento não está sendo implementado.
     */
    private String escreveGrupoP() {
        GrupoP grupo = new GrupoP();
        grupo.razaoSocial.setValor(null, null, null, null);
        grupo.cpf.setValor(null, null, null, null);
        grupo.cnpj.setValor(null, null, null, null);
        grupo.inscricaoMunicipal.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }
}
