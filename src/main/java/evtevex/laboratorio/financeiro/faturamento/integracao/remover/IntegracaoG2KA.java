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
import java.util.Objects;

import javax.swing.SwingUtilities;
import evtevex.model.bean.cadastro.BairroBean;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import java.math.BigDecimal;
import java.util.GregorianCalendar;
import evtevex.model.AbstractThreadBean;
import evtevex.util.ValidaDoc;
import java.util.Date;

public class IntegracaoG2KA {

    /**
     * RPS status codes for group H; toString gives the description for combo display and getCodigo
     * the integer code. escreveGrupoH is only called with Normal, so on the send path the Status
     * field always carries 1.
     */
    private enum StatusRPS implements DadosEspeciaisCombo {

        Normal("Normal", 1),
        Cancelado("Cancelado", 2),
        Extraviada("Extraviada", 3);
        int codigo = -1;
        String descricao = null;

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
         * Compares the text with each code written in decimal, ignoring case, so get("2") returns
         * Cancelado; a null or unknown text matches nothing and returns null.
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

    /**
     * RPS type codes; GrupoI's Tipo validator accepts exactly these three codes, and
     * enviarNotaFiscalEletronica passes RPS to group B, so the Tipo written there is 1.
     */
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
         * Same lookup as StatusRPS.get: get("3") returns CupomTipoPadrao, and a text that matches
         * no code returns null.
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

        /**
         * Type 3 is free text: a value longer than the maximum of 255 is cut by Campo.escrever,
         * and the minimum of 0 never fails. The two Padrao arrays say in which patterns the field
         * is mandatory and in which it is left out.
         */
        Campo outrasInformacoes = new Campo("OutrasInformacoes", "Campo Livre para Informações Adicionais", 3, 0, 255,
                null, Padrao.GRUPO_Z_LIVRE, Padrao.GRUPO_Z_LIVRE_NAO_APLICA);

        /**
         * Every group constructor sets the three things Grupo.toString needs: the record name, the
         * fields in the order they appear on the line, and the patterns in which the record is
         * written at all.
         */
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

        /**
         * Integer field of up to 7 digits; escreveGrupoIdentificador fills it with the IBGE code
         * of the branch city.
         */
        Campo codigoMunicipio = new Campo("codigoMunicipio", "Código do Município (IBGE)", 1, null, 7,
                null, Padrao.GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO, Padrao.GRUPO_IDENTIFICADOR_CODIGO_MUNICIPIO_NAO_APLICA);

        public GrupoIdentificador() {
            super();
            // This record opens the cancellation document; the send document starts with
            // GrupoIdentificadorCodigoMunicipio, which has the same field and the same pattern
            // list and differs only in the record name.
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

        /**
         * Same definition as GrupoIdentificador.codigoMunicipio, so both produce error
         * descriptions that are equal when compared ignoring case.
         */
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

        /**
         * CNPJ field: cut to 14 characters and then checked with ValidaDoc.checkDoc when
         * non-empty, so callers strip punctuation first; a punctuated CNPJ would be cut before it
         * could be checked.
         */
        Campo cnpj = new Campo("cnpj", "CNPJ do emitente", 7, null, 14,
                null, Padrao.GRUPO_IMPRESSAO_A_CNPJ, Padrao.GRUPO_IMPRESSAO_A_CNPJ_NAO_APLICA);

        public GrupoImpressaoA() {
            super();
            nomeGrupo = "A";
            ordemCampos = new Campo[]{cnpj};
            padroes = Padrao.GRUPO_IMPRESSAO_A_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo I da solicitação de impressão de
     * documentos fiscais eletrônicos.
     */
    class GrupoImpressaoI extends Grupo {

        /**
         * No maximum, so the note's RPS/NFSe key is written whole.
         */
        Campo chave = new Campo("chave", "Chave do RPS/NFSe", 3, null, null,
                null, Padrao.GRUPO_IMPRESSAO_I_CHAVE, Padrao.GRUPO_IMPRESSAO_I_CHAVE_NAO_APLICA);
        /**
         * Integer of at most two digits; escreveGrupoImpressaoI always asks for one copy.
         */
        Campo vias = new Campo("vias", "Quantidade de vias", 1, null, 2,
                null, Padrao.GRUPO_IMPRESSAO_I_VIAS, Padrao.GRUPO_IMPRESSAO_I_VIAS_NAO_APLICA);
        /**
         * Text cut to 60 characters; filled with the logged-in user from Variaveis.login.
         */
        Campo usuario = new Campo("usuario", "Usuário da impressão", 3, null, 60,
                null, Padrao.GRUPO_IMPRESSAO_I_USUARIO, Padrao.GRUPO_IMPRESSAO_I_USUARIO_NAO_APLICA);

        public GrupoImpressaoI() {
            super();
            nomeGrupo = "I";
            ordemCampos = new Campo[]{chave, vias, usuario};
            padroes = Padrao.GRUPO_IMPRESSAO_I_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo CANCELAMENTO do layout de cancelamento de
     * documentos fiscais eletrônicos.
     */
    class GrupoCancelamento extends Grupo {

        /**
         * Filled with the branch CNPJ after '-', '.' and '/' are removed, so only its digits reach
         * the 14-character limit and the document check.
         */
        Campo cnpj = new Campo("cnpj", "CNPJ do emitente", 7, null, 14,
                null, Padrao.GRUPO_CANCELAMENTO_CNPJ, Padrao.GRUPO_CANCELAMENTO_CNPJ_NAO_APLICA);
        Campo chaveRps = new Campo("chaveRps", "Chave do RPS", 3, null, null,
                null, Padrao.GRUPO_CANCELAMENTO_CHAVE_RPS, Padrao.GRUPO_CANCELAMENTO_CHAVE_RPS_NAO_APLICA);
        /**
         * Integer of up to 15 digits; a value that is not an Integer, Double or Long is reported
         * even when the field is optional.
         */
        Campo numeroNfse = new Campo("numeroNfse", "Número da NFSe", 1, null, 15,
                null, Padrao.GRUPO_CANCELAMENTO_NUMERO_NFSE, Padrao.GRUPO_CANCELAMENTO_NUMERO_NFSE_NAO_APLICA);
        Campo protocoloRecebimento = new Campo("protocoloRecebimento", "Protocolo de recebimento", 3, null, 50,
                null, Padrao.GRUPO_CANCELAMENTO_PROTOCOLO_RECEBIMENTO, Padrao.GRUPO_CANCELAMENTO_PROTOCOLO_RECEBIMENTO_NAO_APLICA);
        /**
         * Text of the cancellation reason, cut to 255 characters.
         */
        Campo motivo = new Campo("motivo", "Motivo do cancelamento", 3, 0, 255,
                null, Padrao.GRUPO_CANCELAMENTO_MOTIVO, Padrao.GRUPO_CANCELAMENTO_MOTIVO_NAO_APLICA);
        /**
         * Four characters, the length of the C001 to C999 codes in the MotivoCancelamento enum.
         */
        Campo codigoMotivo = new Campo("codigoMotivo", "Código do motivo do cancelamento", 3, null, 4,
                null, Padrao.GRUPO_CANCELAMENTO_CODIGO_MOTIVO, Padrao.GRUPO_CANCELAMENTO_CODIGO_MOTIVO_NAO_APLICA);

        public GrupoCancelamento() {
            super();
            nomeGrupo = "CANCELAMENTO";
            // The order of this array is the column order on the line; empty or not-applicable
            // fields still leave their '|' so the following columns keep their positions.
            ordemCampos = new Campo[]{cnpj, chaveRps, numeroNfse, protocoloRecebimento, motivo, codigoMotivo};
            padroes = Padrao.GRUPO_CANCELAMENTO_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo P (intermediário de serviços) do layout de importação para envio
     * de dados de documentos fiscais eletrônicos.
     */
    class GrupoP extends Grupo {

        /**
         * escreveGrupoP sets all four values to null, so this record is written only when a field
         * is mandatory for the current pattern, and that field is then reported as having no
         * value.
         */
        Campo razaoSocial = new Campo("RazaoSocial", "Razão Social do Intermediário", 3, null, 120,
                null, Padrao.GRUPO_P_RAZAO_SOCIAL, Padrao.GRUPO_P_RAZAO_SOCIAL_NAO_APLICA);
        /**
         * CPF type: cut to 11 characters and checked with ValidaDoc when non-empty.
         */
        Campo cpf = new Campo("Cpf", "CPF do Intermediário", 8, null, 11,
                null, Padrao.GRUPO_P_CPF, Padrao.GRUPO_P_CPF_NAO_APLICA);
        Campo cnpj = new Campo("Cnpj", "CNPJ do Intermediário", 7, null, 14,
                null, Padrao.GRUPO_P_CNPJ, Padrao.GRUPO_P_CNPJ_NAO_APLICA);
        Campo inscricaoMunicipal = new Campo("InscricaoMunicipal", "Inscrição Municipal do Intermediário", 3, null, 15,
                null, Padrao.GRUPO_P_INSCRICAO_MUNICIPAL, Padrao.GRUPO_P_INSCRICAO_MUNICIPAL_NAO_APLICA);

        public GrupoP() {
            super();
            nomeGrupo = "P";
            ordemCampos = new Campo[]{razaoSocial, cpf, cnpj, inscricaoMunicipal};
            padroes = Padrao.GRUPO_P_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo Q (construção civil) do layout de importação para envio de dados
     * de documentos fiscais eletrônicos.
     */
    class GrupoQ extends Grupo {

        /**
         * Same situation as GrupoP: escreveGrupoQ passes only null values.
         */
        Campo codigoObra = new Campo("CodigoObra", "Código da Obra", 3, null, 15,
                null, Padrao.GRUPO_Q_CODIGO_OBRA, Padrao.GRUPO_Q_CODIGO_OBRA_NAO_APLICA);
        Campo art = new Campo("Art", "Código ART", 3, null, 15,
                null, Padrao.GRUPO_Q_ART, Padrao.GRUPO_Q_ART_NAO_APLICA);
        /**
         * Percentage (type 10): the fifth argument, 4, is the decimal scale, so a value of 5
         * becomes 5.0000 and is written as the fraction 0.0500.
         */
        Campo aliqDeducConstCivil = new Campo("AliqDeducConstCivil", "Alíquota de Dedução da Construção Civil", 10, 6, 4,
                null, Padrao.GRUPO_Q_ALIQ_DEDUC_CONST_CIVIL, Padrao.GRUPO_Q_ALIQ_DEDUC_CONST_CIVIL_NAO_APLICA);
        /**
         * Boolean (type 100): written as "1" for true and "2" for anything else.
         */
        Campo servPrestViaPublica = new Campo("ServPrestViaPublica", "Serviço Prestado em Via Pública", 100, 1, 1,
                null, Padrao.GRUPO_Q_SERV_PREST_VIA_PUBLICA, Padrao.GRUPO_Q_SERV_PREST_VIA_PUBLICA_NAO_APLICA);

        public GrupoQ() {
            super();
            nomeGrupo = "Q";
            ordemCampos = new Campo[]{codigoObra, art, aliqDeducConstCivil, servPrestViaPublica};
            padroes = Padrao.GRUPO_Q_OBRIGATORIO;
        }
    }

    /**
     * Classe referente ao grupo Y (parcelas) do layout de importação para envio de dados de
     * documentos fiscais eletrônicos.
     */
    class GrupoY extends Grupo {

        /**
         * Integer of up to 3 digits.
         */
        Campo sequencial = new Campo("Sequencial", "Sequencial da Parcela", 1, null, 3,
                null, Padrao.GRUPO_Y_SEQUENCIAL, Padrao.GRUPO_Y_SEQUENCIAL_NAO_APLICA);
        Campo numeroParcela = new Campo("NumeroParcela", "Número da Parcela", 1, null, 3,
                null, Padrao.GRUPO_Y_NUMERO_PARCELA, Padrao.GRUPO_Y_NUMERO_PARCELA_NAO_APLICA);
        /**
         * Date fields are written with the pattern yyyy-MM-dd'T'HH:mm:ss and skip the length
         * checks.
         */
        Campo dataVencimento = new Campo("DataVencimento", "Data de Vencimento da Parcela", 4, null, null,
                null, Padrao.GRUPO_Y_DATA_VENCIMENTO, Padrao.GRUPO_Y_DATA_VENCIMENTO_NAO_APLICA);
        /**
         * Money (type 2): the minimum of 15 is ignored and the maximum of 2 sets two decimals, so
         * 150 becomes 150.00 before formatting.
         */
        Campo valor = new Campo("Valor", "Valor da Parcela", 2, 15, 2,
                null, Padrao.GRUPO_Y_VALOR, Padrao.GRUPO_Y_VALOR_NAO_APLICA);

        public GrupoY() {
            super();
            nomeGrupo = "Y";
            ordemCampos = new Campo[]{sequencial, numeroParcela, dataVencimento, valor};
            padroes = Padrao.GRUPO_Y_OBRIGATORIO;
        }
    }
    private final String VERSAO_MANUAL = "1.36.0";
    /**
     * Per-note state: preencheBean, or the first steps of the cancel and print methods, overwrite
     * these fields on every call, and the escreveGrupo methods and the Campo validators read them
     * through the enclosing instance.
     */
    private NotaFiscalBean notaBean = null;
    private NotaFiscalBean notaAnterior = null;
    private FilialBean filialBean = null;
    private PacienteBean paciente = null;
    private ConvenioBean convenio = null;
    /**
     * True when the note has no agreement; otherwise true only when the agreement's tipoPessoa is
     * "F", ignoring case. GrupoM reads it in its constructor to decide whether the CPF or the CNPJ
     * may be mandatory.
     */
    private boolean isPessoaFisica = false;
    /**
     * True when the note names an agreement; groups M, N and O then read convenio, otherwise
     * paciente.
     */
    private boolean isUtilizarConvenio = false;
    private NotaFiscalServicoBean notaServico = null;
    private ServicoBean servico = null;
    /**
     * Layout pattern taken from the branch. Grupo.toString compares it with ==, while
     * Campo.isObrigatorio and naoSeAplica call padrao.equals, so it must be non-null before any
     * group is written.
     */
    private Padrao padrao = null;
    /**
     * Every Campo and Grupo adds its errors here through the enclosing instance. Each entry point
     * assigns a new list before writing, so getListaErros returns the errors of the latest pass
     * only.
     */
    private ArrayList<ErrosCampos> listaErros = null;
    /**
     * Read from ParametrosGerais once per instance. ROUND rounds every money and percentage value
     * in Campo.escrever; CASAS is used only to scale the tax estimate in escreveGrupoJ.
     */
    private final int CASAS = ParametrosGerais.getCasasPrecoImposto();
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoImposto();
    /**
     * Set by escreveGrupoD: true when the service's nature code is numeric and equals 110, the
     * code of NaturezaOperacao.Intermediacao.
     */
    private boolean isNaturezaOperacao110 = false;
    // ** tipos de dados
    public static final int TIPO_CARACTER = 3;
    /**
     * These values equal the type codes that Campo.escrever, validarValor and getTextoTipo test,
     * but those methods and all field definitions use the literal numbers, so editing a constant
     * here changes no output.
     */
    public static final int TIPO_DATA = 4;
    public static final int TIPO_MONETARIO = 2;
    public static final int TIPO_PERCENTUAL = 10;
    public static final int TIPO_NUMERICO = 1;
    public static final int TIPO_CPF = 8;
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
     * getDeclaredField looks only at fields declared by that exact class, not inherited ones; any
     * failure, such as an unknown name, yields null, as does a null class. The result is kept on
     * the Campo and exposed by its getField.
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
        // A null note is rejected before any number is reserved or any data loaded.
        if (notaBean == null) {
            return false;
        }
        //Verifica se deve buscar o próximo número de RPS ou manter o da nota emitida anteriormente.
        if (gerarNumeracaoRPS || (notaBean.getNumeroRps() == null || notaBean.getNumeroRps() <= 0) || notaBean.getSerieAlterada()) {
            // A fresh number is reserved when the caller asks, when the note has none (null or not
            // positive) or when its series was changed; otherwise the number already on the note
            // is reused.
            notaBean.setNumeroRps(NotaFiscalService.getNumeroRPSComLock(notaBean));
        } else {
            if (notaBean.getNumeroRps() == null || notaBean.getNumeroRps() < 1) {
                notaBean.setNumeroRps(0l);
            }
        }
        // Declared outside the loop so that, after the break, it holds the text of the last pass,
        // the only one that produced no errors.
        StringBuilder buf = null;
        // Each pass reloads data and rebuilds the whole document; the loop ends by break only when
        // a pass reports no errors, and by return false when the user does not confirm the error
        // dialog.
        while (true) {
            // Reloads branch, tomador, service and padrao on every pass, so data changed while the
            // dialog was open is picked up by the next pass.
            preencheBean(notaBean);
            // A new list per pass whose add ignores null and duplicates. For example, if the
            // branch city has a key but no IBGE code and the municipality fields of the identifier
            // record and groups J, J1 and L1 are mandatory, their messages are equal ignoring case
            // and read the same CidadeBean, so the dialog lists one.
            listaErros = new ArrayList<ErrosCampos>() {

                @Override
                public boolean add(ErrosCampos e) {
                    // null is never stored, and add returns false for it.
                    if (e != null) {
                        // An entry counts as already present only when its description equals a
                        // stored one ignoring case, its Campo bean is non-null and of the same
                        // class as the stored Campo's bean, and both beans' primary keys are
                        // non-null with equal string forms; any other entry is added.
                        boolean jaExiste = false;
                        for (ErrosCampos erro : this) {
                            try {
                                if (e.getDescricao().equalsIgnoreCase(erro.getDescricao())) {
                                    if (e.getCampoNeogrid().bean != null && e.getCampoNeogrid().bean.getClass() == erro.getCampoNeogrid().bean.getClass()) {
                                        if (e.getCampoNeogrid().bean.getValorPrimaryKey() != null && erro.getCampoNeogrid().bean.getValorPrimaryKey() != null
                                                && (e.getCampoNeogrid().bean.getValorPrimaryKey().toString().equals(erro.getCampoNeogrid().bean.getValorPrimaryKey().toString()))) {
                                            jaExiste = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                // A comparison that throws is reported through ErrorLogger and the
                                // scan continues with the next stored entry.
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

            // Records are appended in the layout's group order; each escreveGrupo method returns
            // "" when its group is not used by padrao and, for most groups, when no field has a
            // value and none is mandatory.
            buf.append(escreveGrupoIdentificadorCodigoMunicipio());

            buf.append(escreveGrupoRPS());

            buf.append(escreveGrupoA());

            // Group B is written with TipoRPS.RPS, so its Tipo field carries 1.
            buf.append(escreveGrupoB(TipoRPS.RPS));

            buf.append(escreveGrupoC());

            buf.append(escreveGrupoD());
            buf.append(escreveGrupoE());
            buf.append(escreveGrupoF());
            buf.append(escreveGrupoG());
            // Group H always gets status Normal, code 1, on this path.
            buf.append(escreveGrupoH(StatusRPS.Normal));
            buf.append(escreveGrupoI());
            buf.append(escreveGrupoJ());
            buf.append(escreveGrupoJ1());
            // K holds the note totals, KD and KI are grouping records, K1 the service deduction
            // (written only when the service sends deductions) and K2 the single service item;
            // their order here is their line order in the document.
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

            // With the debug file present at class load, every pass's text is printed, including
            // passes that end with errors.
            if (debug) {
                System.out.println(buf.toString());
            }
            // DialogoErros receives the list; its static isOk then decides between another pass
            // and giving up with false.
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
        // gerarNumeracaoRPS = true, which forces a fresh number. This outer call then returns what
        // the inner call returned.
        if (notaBean.getNumeroRps() <= 0) {
            // Deve buscar um número de RPS novamente.
            return enviarNotaFiscalEletronica(notaBean, true);
        } else {
            // Only reached after an error-free pass with a positive RPS number, so buf holds that
            // pass's text.
            enviarNFSeWS(buf);
            gerarNumeracaoRPS = false;
        }
        return true;
    }

    /**
     * Returns the list of the latest pass; null until an entry point has run.
     */
    public ArrayList<ErrosCampos> getListaErros() {
        return listaErros;
    }

    private void preencheBean(NotaFiscalBean notaBean) throws Exception {
        // Stored first so every escreveGrupo method reads this note.
        this.notaBean = notaBean;
        // notaServico feeds the unit and total values of group K2.
        notaServico = notaBean.getServico();
        try {
            // The branch is always Variaveis.filialPadrao, not the note's own filial; any lookup
            // failure is rethrown as a plain Exception carrying the code and the original message.
            filialBean = (FilialBean) new FilialService().get(Variaveis.filialPadrao);
        } catch (Exception e) {
            throw new Exception("Não foi possível buscar dados da filial. Código: " + Variaveis.filialPadrao + ".\n" + e.getMessage());
        }
        isUtilizarConvenio = notaBean.getConvenio() != null;
        // Without an agreement the tomador is the patient, treated as a natural person.
        isPessoaFisica = isUtilizarConvenio ? notaBean.getConvenio().getTipoPessoa().equalsIgnoreCase("F") : true;
        // Cleared on each call so groups M, N and O never see the tomador of a previous note.
        paciente = null;
        convenio = null;
        if (!isUtilizarConvenio) {
            // Sem convênio, busca os dados do paciente.
            try {
                // Looks the patient up again by the patient's filial code and own code, both as
                // strings; a failure becomes "Paciente não identificado." followed by the cause
                // message.
                paciente = (PacienteBean) new PacienteService().get(notaBean.getPaciente().getFilial().getCodigo().toString(), notaBean.getPaciente().getCodigo().toString());
            } catch (Exception e) {
                throw new Exception("Paciente não identificado.\n" + e.getMessage());
            }
        } else {
            // The agreement is looked up by the note's filial, not the default branch, and the
            // agreement code, under the keys fil_codigo and con_codigo.
            HashMap<String, Object> map = new HashMap<>();
            map.put("fil_codigo", notaBean.getFilial().getCodigo());
            map.put("con_codigo", notaBean.getConvenio().getCodigo());
            try {
                convenio = (ConvenioBean) new ConvenioService().getBean(map);
            } catch (ThreadDaoException e) {
                throw new Exception("Convênio não identificado.\n" + e.getMessage());
            }
        }

        // The service is loaded only when the note carries one; servico is not reset here, and
        // groups D, J, K, K1 and K2 call its getters directly.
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
        // Without a layout pattern on the branch nothing can be written, so the method fails
        // before any group is built.
        if (filialBean.getPadraoLayoutNFSe() != null) {
            padrao = Padrao.get(filialBean.getPadraoLayoutNFSe());
        } else {
            throw new Exception("Padrão de layout de nota fiscal eletrônica não definido.");
        }
    }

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
        // Cancellation needs only the note, the default branch and padrao; patient, agreement and
        // service are not loaded.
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
        // A plain list: unlike the send path, repeated errors are all kept.
        listaErros = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        // Writing these two records is what fills listaErros; the result depends only on whether
        // the list stays empty.
        buf.append(escreveGrupoIdentificador());
        buf.append(escreveGrupoCancelamento());
        if (listaErros.size() > 0) {
            DialogoErros erros = new DialogoErros(Laboratorio.getInstancia(), listaErros);
            erros.setVisible(true);
            if (!DialogoErros.isOk()) {
                return false;
            } else {
                // When the user confirms the error dialog, cancellation restarts from the top with
                // the same note. The outer call then returns what the nested call returned.
                return cancelarNotaFiscalEletronica(notaBean);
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
        // Printing likewise loads only the default branch and padrao.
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
        // Whatever the user does in the dialog, errors make this method return false; there is no
        // second pass.
        if (listaErros.size() > 0) {
            DialogoErros erros = new DialogoErros(Laboratorio.getInstancia(), listaErros);
            erros.setVisible(true);
            return false;
        }
        return true;
    }

    /**
     * Método gerar informações para o grupo A.
     */
    private String escreveGrupoImpressaoA() {
        // Removes '-', '.' and '/' from the branch CNPJ so the 14-character cut and ValidaDoc see
        // only its digits.
        GrupoImpressaoA grupo = new GrupoImpressaoA();
        grupo.cnpj.setValor(StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj");
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo I.
     */
    private String escreveGrupoImpressaoI() {
        GrupoImpressaoI grupo = new GrupoImpressaoI();
        // The key comes from the note; bean and property name let an error refer to notaBean's
        // chaveRpsNfse.
        grupo.chave.setValor(notaBean.getChaveRpsNfse(), notaBean, null, "chaveRpsNfse");
        // One copy, with no bean, so an error here refers to no property.
        grupo.vias.setValor(1, null, null, null);
        grupo.usuario.setValor(Variaveis.login, null, null, null);
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo Cancelamento.
     */
    private String escreveGrupoCancelamento() {
        GrupoCancelamento grupo = new GrupoCancelamento();
        // A null CNPJ is passed through as null, which the field reports when mandatory.
        grupo.cnpj.setValor(filialBean.getCnpj() == null ? null : StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj");
        grupo.chaveRps.setValor(notaBean.getChaveRpsNfse(), notaBean, null, "chaveRpsNfse");
        grupo.numeroNfse.setValor(notaBean.getNumero(), notaBean, null, "numero");
        grupo.protocoloRecebimento.setValor(notaBean.getProtocoloNfse(), notaBean, null, "protocoloNfse");
        // The reason's bean is the MotivoCancelamentoBean with the note as parent; when the note
        // has no reason, both value and bean are null.
        grupo.motivo.setValor(notaBean.getMotivoCancelamento() == null ? null : notaBean.getMotivoCancelamento().getDescricao(), notaBean.getMotivoCancelamento(), notaBean, "descricao");
        // Same pairing for the reason code, written to the four-character codigoMotivo column.
        grupo.codigoMotivo.setValor(notaBean.getMotivoCancelamento() == null ? null : notaBean.getMotivoCancelamento().getCodigoNfse(), notaBean.getMotivoCancelamento(), notaBean, "codigoNfse");
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo IDENTIFICADOR.
     */
    private String escreveGrupoIdentificador() {
        GrupoIdentificador grupo = new GrupoIdentificador();
        // When the branch has no city, a new CidadeBean is passed so the Campo still carries a
        // city-class bean, with the branch as parent, and getField can resolve codigoIbge on it.
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");
        return grupo.toString();
    }

    /**
     * Método gerar informações para o grupo IDENTIFICADOR CodigoMunicipio.
     */
    private String escreveGrupoIdentificadorCodigoMunicipio() {
        // Identical to escreveGrupoIdentificador apart from the record name.
        GrupoIdentificadorCodigoMunicipio grupo = new GrupoIdentificadorCodigoMunicipio();
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(), filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");
        return grupo.toString();
    }

    /**
     * Método para gerar informações para o grupo Y.
     * No momento não está sendo implementado.
     */
    private String escreveGrupoY() {
        // All values are null, so haInformacoes is true only when a field is mandatory for padrao;
        // the record is then written and those fields reported as empty.
        GrupoY grupo = new GrupoY();
        grupo.sequencial.setValor(null, null, null, null);
        grupo.numeroParcela.setValor(null, null, null, null);
        grupo.dataVencimento.setValor(null, null, null, null);
        grupo.valor.setValor(null, null, null, null);
        // Returning "" drops the record entirely, instead of the "Y|" line Grupo.toString would
        // produce for all-empty fields.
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
        // Same null-only pattern as group Y.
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
        // Same null-only pattern as group Y.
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
        // Same null-only pattern as group Y.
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


    /**
     * Método para gerar informações para o grupo K (valores do serviço).
     */
    private String escreveGrupoK() {
        // Monetary values keep the note as bean with the property name, so each error refers to
        // the note field the value came from.
        GrupoK grupo = new GrupoK();
        grupo.valorServicos.setValor(notaBean.getSubTotal(), notaBean, null, "subTotal");
        // getValorDeducoes reads servico, so this needs a service loaded by preencheBean.
        grupo.valorDeducoes.setValor(getValorDeducoes(), notaBean, null, "valorDeducoes");
        grupo.valorPis.setValor(notaBean.getValorPisRetido(), notaBean, null, "valorPisRetido");
        grupo.valorCofins.setValor(notaBean.getValorCofinsRetido(), notaBean, null, "valorCofinsRetido");
        grupo.valorInss.setValor(notaBean.getValorInssRetido(), notaBean, null, "valorInssRetido");
        grupo.valorIr.setValor(notaBean.getValorIrrfRetido(), notaBean, null, "valorIrrfRetido");
        grupo.valorCsll.setValor(notaBean.getValorCsllRetido(), notaBean, null, "valorCsllRetido");
        // True only when the retained ISS is non-null and above zero, written "1"; otherwise "2".
        grupo.issRetido.setValor(notaBean.getValorISSRetido() != null && notaBean.getValorISSRetido() > 0, notaBean, null, "valorISSRetido");
        grupo.valorIss.setValor(notaBean.getIssValor(), notaBean, null, "issValor");
        grupo.valorIssRetido.setValor(notaBean.getValorISSRetido(), notaBean, null, "valorISSRetido");
        grupo.outrasRetencoes.setValor(null, null, null, null);
        // doubleValue turns the note's number into a Double because type-2 fields accept only
        // Integer or Double; any other class is rejected as an invalid class when mandatory.
        grupo.baseCalculo.setValor(notaBean.getBaseCalculo().doubleValue(), notaBean, null, "subTotal");
        // Uses the retained rate when it is positive, otherwise the note's ISS rate; a rate of 5
        // becomes the fraction 0.0500 at scale 4.
        grupo.aliquota.setValor(getPercentual(notaBean.getPercentualISSRetido(), notaBean.getIssPercentual()), notaBean, null, "issPercentual");
        // Same Double conversion as the calculation base.
        grupo.valorLiquidoNFSe.setValor(notaBean.getValorLiquido().doubleValue(), notaBean, null, "subTotal");
        grupo.descontoIncondicionado.setValor(notaBean.getValorDescontoIncondicionado(), notaBean, null, "valorDescontoIncondicionado");
        // Não há desconto condicionado na nota.
        grupo.descontoCondicionado.setValor(0.0, null, null, null);
        // Each tax rate follows the ISS rule: the retained percentage if positive, else the note
        // percentage.
        grupo.aliquotaPIS.setValor(getPercentual(notaBean.getPercentualPisRetido(), notaBean.getPisPercentual()), notaBean, null, "pisPercentual");
        grupo.aliquotaCOFINS.setValor(getPercentual(notaBean.getPercentualCofinsRetido(), notaBean.getCofinsPercentual()), notaBean, null, "cofinsPercentual");
        grupo.aliquotaINSS.setValor(getPercentual(notaBean.getPercentualInssRetido(), notaBean.getInssPercentual()), notaBean, null, "inssPercentual");
        grupo.aliquotaIR.setValor(getPercentual(notaBean.getPercentualIrrfRetido(), notaBean.getIrrfPercentual()), notaBean, null, "irrfPercentual");
        grupo.aliquotaCSLL.setValor(getPercentual(notaBean.getPercentualCsllRetido(), notaBean.getCsllPercentual()), notaBean, null, "csllPercentual");
        grupo.justificativaDeducao.setValor(null, null, null, null);
        grupo.aliquotaOutroMunicipio.setValor(null, null, null, null);
        grupo.aliquotaSNIP.setValor(null, null, null, null);
        grupo.valorDeducaoBaseInss.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Valor das deduções da nota; zero quando o serviço não envia dedução.
     */
    private Double getValorDeducoes() {
        // Needs servico loaded by preencheBean; enviaDeducaoNfe null or false gives 0.0, true
        // gives the note's deduction total as a double.
        return servico.getEnviaDeducaoNfe() != null && servico.getEnviaDeducaoNfe() ? notaBean.getValorDeducoes().doubleValue() : 0.0;
    }

    /**
     * Alíquota do imposto: a retida quando houver retenção; senão, a da nota.
     */
    private Double getPercentual(Double retido, Double percentual) {
        // Example: retido 2.0 and percentual 5.0 give 2.0; retido null or 0.0 gives 5.0, and a
        // null percentual is returned as null.
        return retido != null && retido > 0 ? retido : percentual;
    }

    /**
     * Só os dígitos do texto, como número ("14.01" dá 1401); null quando não há número.
     */
    private Integer getNumero(String texto) {
        String aux = StringUtil.limpaString(texto, new String[]{".", "-", "/", " "});
        // Anything longer than nine digits, or with another character left after cleaning, gives
        // null, so "1234567890" yields null; nine digits always fit an int.
        return aux.matches("[0-9]{1,9}") ? Integer.valueOf(aux) : null;
    }

    /**
     * Método para gerar informações para o grupo KD.
     * Registro agrupador das deduções, sem valor próprio.
     */
    private String escreveGrupoKD() {
        // There is no haInformacoes check, so whenever padrao uses KD the record is written; with
        // a null value it comes out as "KD|".
        GrupoKD grupo = new GrupoKD();
        grupo.kd.setValor(null, null, null, null);
        return grupo.toString();
    }

    /**
     * Método para gerar informações para o grupo K1 (dedução do serviço).
     * Só é escrito quando o serviço envia dedução.
     */
    private String escreveGrupoK1() {
        // Dropped entirely when the service does not send deductions, so K1 never appears with a
        // zero deduction.
        if (servico.getEnviaDeducaoNfe() == null || !servico.getEnviaDeducaoNfe()) {
            return "";
        }
        GrupoK1 grupo = new GrupoK1();
        // The service's deduction basis and type go straight in; the DeducaoPor validator accepts
        // only "Percentual" or "Valor", ignoring case, when mandatory.
        grupo.deducaoPor.setValor(servico.getTipoCalculoDeducao(), servico, null, "tipoCalculoDeducao");
        grupo.tipoDeducao.setValor(servico.getTipoDeducao(), servico, null, "tipoDeducao");
        grupo.cpfCnpjReferencia.setValor(null, null, null, null);
        grupo.numeroNFReferencia.setValor(null, null, null, null);
        grupo.valorTotalReferencia.setValor(null, null, null, null);
        // Percentage at scale 2: a value of 10 is written as 0.10.
        grupo.percentualDeduzir.setValor(servico.getPercentualDeduzir(), servico, null, "percentualDeduzir");
        // The same deduction amount as group K's ValorDeducoes.
        grupo.valorDeduzir.setValor(getValorDeducoes(), notaBean, null, "valorDeducoes");
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo KI.
     * Registro agrupador dos itens: o campo é obrigatório e de tamanho 0, então o valor só marca
     * o registro e sai vazio ("KI|").
     */
    private String escreveGrupoKI() {
        GrupoKI grupo = new GrupoKI();
        grupo.ki.setValor("KI", null, null, null);
        return grupo.toString();
    }

    /**
     * Método para gerar informações para o grupo K2 (item do RPS).
     * A nota tem um único item: o serviço, com quantidade 1.
     */
    private String escreveGrupoK2() {
        GrupoK2 grupo = new GrupoK2();
        grupo.descricaoServico.setValor(servico.getDescricao(), servico, null, "descricao");
        // The Integer 1 becomes 1.0000 at this field's scale of 4.
        grupo.quantidade.setValor(1, null, null, null);
        // Unit value and total are the same because the quantity is always 1.
        grupo.valorUnitario.setValor(notaServico.getValor(), notaServico, null, "valor");
        grupo.valorTotal.setValor(notaServico.getValor(), notaServico, null, "valor");
        // The Tributavel constants valid for padrao are stored on the Campo with the value; the
        // field's validator accepts a code only when its constant lists this pattern.
        grupo.tributavel.setValor(servico.getTributavel(), servico, null, "tributavel", Tributavel.getItens(this.padrao));
        grupo.valorDeduzir.setValor(getValorDeducoes(), notaBean, null, "valorDeducoes");
        grupo.valorISSRetido.setValor(notaBean.getValorISSRetido(), notaBean, null, "valorISSRetido");
        grupo.codigoMunicipioPrestacao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");
        // Integer column: the service's list item becomes digits only, or null when it does not
        // reduce to one to nine digits.
        grupo.codigoItemListaServico.setValor(getNumero(servico.getItemLista()), servico, null, "itemLista");
        grupo.aliquotaItemListaServico.setValor(getPercentual(notaBean.getPercentualISSRetido(), notaBean.getIssPercentual()), notaBean, null, "issPercentual");
        grupo.unidadeItemServico.setValor(null, null, null, null);
        grupo.codigoUnidadeItemServico.setValor(null, null, null, null);
        grupo.baseCalculo.setValor(notaBean.getBaseCalculo().doubleValue(), notaBean, null, "subTotal");
        grupo.valorIss.setValor(notaBean.getIssValor(), notaBean, null, "issValor");
        grupo.justificativaDeducao.setValor(null, null, null, null);
        grupo.codigoTributacaoMunicipio.setValor(servico.getCodigoTributacaoMunicipio(), servico, null, "codigoTributacaoMunicipio");
        // The branch CNAE goes through the same getNumero conversion; group J writes it as text
        // instead.
        grupo.codigoCNAE.setValor(getNumero(filialBean.getCodigoCnae()), filialBean, null, "codigoCnae");
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo L (prestador).
     */
    private String escreveGrupoL() {
        GrupoL grupo = new GrupoL();
        // Same CNPJ cleaning as the print and cancellation records.
        grupo.cnpj.setValor(filialBean.getCnpj() == null ? null : StringUtil.limpaString(filialBean.getCnpj(), new String[]{"-", ".", "/"}), filialBean, null, "cnpj");
        grupo.inscricaoMunicipal.setValor(filialBean.getInscricaoMunicipal(), filialBean, null, "inscricaoMunicipal");
        // Série de prestação fixa em 99 (modelo único).
        grupo.seriePrestacao.setValor(99, null, null, null);
        grupo.razaoSocialPrestador.setValor(filialBean.getRazaoSocial(), filialBean, null, "razaoSocial");
        // DDD e número saem do mesmo telefone da filial.
        grupo.dddPrestador.setValor(Funcoes.getDDD(filialBean.getFone()), filialBean, null, "fone");
        // Objects.toString turns the phone into a String, or keeps null, because this column is
        // type 3 and a non-String value would be rejected as an invalid class.
        grupo.telefonePrestador.setValor(Objects.toString(Funcoes.getTelefone(filialBean.getFone()), null), filialBean, null, "fone");
        grupo.dataAdesaoSN.setValor(null, null, null, null);
        grupo.email.setValor(null, null, null, null);
        // The branch's descricao fills the trade name, cut to 60 characters.
        grupo.nomeFantasia.setValor(filialBean.getDescricao(), filialBean, null, "descricao");
        grupo.aEDF.setValor(null, null, null, null);
        grupo.inscricaoEstadual.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo L1 (endereço do prestador).
     */
    private String escreveGrupoL1() {
        GrupoL1 grupo = new GrupoL1();
        // An empty address becomes null, so when mandatory it is reported as having no value.
        grupo.logradouro.setValor(Funcoes.textoVazio(filialBean.getEndereco()) ? null : filialBean.getEndereco(), filialBean, null, "endereco");
        // Como no grupo J1, o número do endereço da filial vai como "S/N".
        grupo.numero.setValor("S/N", null, null, null);
        grupo.complemento.setValor(filialBean.getComplemento(), filialBean, null, "complemento");
        // Bairro follows the city pattern: a new BairroBean with the branch as parent when the
        // branch has none.
        grupo.bairro.setValor(filialBean.getBairro() == null ? null : filialBean.getBairro().getDescricao(),
                filialBean.getBairro() == null ? new BairroBean() : filialBean.getBairro(), filialBean, "descricao");
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");
        grupo.uf.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getUf(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "uf");
        // Strips '-' and '.', so "12345-678" becomes "12345678"; the CEP check needs the bare
        // eight digits because it re-inserts the hyphen itself.
        grupo.cep.setValor(StringUtil.limpaString(filialBean.getCep(), new String[]{"-", "."}), filialBean, null, "cep");
        grupo.tipoLogradouro.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo M (tomador).
     * O tomador é o convênio da nota ou, sem convênio, o paciente (pessoa física).
     */
    private String escreveGrupoM() {
        // Tomador record: identifies the agreement or the patient who takes the service.
        GrupoM grupo = new GrupoM();
        // The tomador bean is the agreement when the note has one and the patient otherwise; each
        // field below refers to it for error reporting.
        AbstractThreadBean tomador = isUtilizarConvenio ? convenio : paciente;
        // The document is cleaned of '.', '-' and '/'; for the patient it is the CPF, for the
        // agreement its combined CPF/CNPJ.
        String documento = StringUtil.limpaString(isUtilizarConvenio ? convenio.getCnpjCpf() : paciente.getCpf(), new String[]{".", "-", "/"});
        // The document goes to exactly one of the two columns: CPF for a natural person, CNPJ
        // otherwise.
        grupo.cpf.setValor(isPessoaFisica ? documento : null, tomador, null, isUtilizarConvenio ? "cnpjCpf" : "cpf");
        grupo.cnpj.setValor(isPessoaFisica ? null : documento, tomador, null, "cnpjCpf");
        grupo.inscricaoMunicipal.setValor(isUtilizarConvenio ? convenio.getInscrMunicipal() : null, tomador, null, "inscrMunicipal");
        // Patients have no company name, so the patient's name fills RazaoSocial.
        grupo.razaoSocial.setValor(isUtilizarConvenio ? convenio.getRazaoSocial() : paciente.getNome(), tomador, null, isUtilizarConvenio ? "razaoSocial" : "nome");
        grupo.nomeFantasia.setValor(isUtilizarConvenio ? convenio.getFantasia() : null, tomador, null, "fantasia");
        grupo.inscricaoEstadual.setValor(isUtilizarConvenio ? convenio.getInscrEstadual() : null, tomador, null, "inscrEstadual");
        grupo.inscricaoMunicipalSubstituto.setValor(null, null, null, null);
        // Always the Outros code, 0.
        grupo.situacaoEspecialTomador.setValor(SituacaoEspecialTomador.Outros.codigo, null, null, null);
        // Both flags are false and written "2".
        grupo.tomadorEstrangeiro.setValor(Boolean.FALSE, null, null, null);
        grupo.tomadorNaoIdentificado.setValor(Boolean.FALSE, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo N (endereço do tomador).
     */
    private String escreveGrupoN() {
        GrupoN grupo = new GrupoN();
        // Same tomador choice as group M.
        AbstractThreadBean tomador = isUtilizarConvenio ? convenio : paciente;
        // Bairro and city come from whichever tomador applies; a missing one is replaced by a new
        // bean of the right class, with the tomador as parent.
        BairroVO bairro = isUtilizarConvenio ? convenio.getBairro() : paciente.getBairro();
        CidadeVO cidade = isUtilizarConvenio ? convenio.getCidade() : paciente.getCidade();
        grupo.logradouro.setValor(isUtilizarConvenio ? convenio.getEndereco() : paciente.getEndereco(), tomador, null, "endereco");
        grupo.numero.setValor(isUtilizarConvenio ? convenio.getNumeroEndereco() : paciente.getNumeroEndereco(), tomador, null, "numeroEndereco");
        grupo.complemento.setValor(isUtilizarConvenio ? convenio.getComplemento() : paciente.getComplemento(), tomador, null, "complemento");
        grupo.bairro.setValor(bairro == null ? null : bairro.getDescricao(), bairro == null ? new BairroBean() : bairro, tomador, "descricao");
        grupo.codigoMunicipio.setValor(cidade == null ? null : cidade.getCodigoIbge(), cidade == null ? new CidadeBean() : cidade, tomador, "codigoIbge");
        grupo.uf.setValor(cidade == null ? null : cidade.getUf(), cidade == null ? new CidadeBean() : cidade, tomador, "uf");
        // CEP cleaned like the branch's in group L1.
        grupo.cep.setValor(StringUtil.limpaString(isUtilizarConvenio ? convenio.getCep() : paciente.getCep(), new String[]{"-", "."}), tomador, null, "cep");
        grupo.tipoLogradouro.setValor(isUtilizarConvenio ? convenio.getTipoLogradouro() : paciente.getTipoLogradouro(), tomador, null, "tipoLogradouro");
        grupo.tipoBairro.setValor(null, null, null, null);
        grupo.cidadeDescricao.setValor(cidade == null ? null : cidade.getNome(), cidade == null ? new CidadeBean() : cidade, tomador, "nome");
        // A reference point exists only for patients; agreements send null.
        grupo.pontoReferencia.setValor(isUtilizarConvenio ? null : paciente.getPontoReferencia(), tomador, null, "pontoReferencia");
        grupo.pais.setValor(null, null, null, null);
        grupo.codigoPais.setValor(null, null, null, null);
        grupo.siglaPais.setValor(null, null, null, null);
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }

    /**
     * Método para gerar informações para o grupo O (contato do tomador).
     */
    private String escreveGrupoO() {
        GrupoO grupo = new GrupoO();
        AbstractThreadBean tomador = isUtilizarConvenio ? convenio : paciente;
        // Sem telefone fixo, vale o celular do paciente.
        String fone = isUtilizarConvenio ? convenio.getFone() : (Funcoes.getTelefone(paciente.getFone()) == null ? paciente.getCelular() : paciente.getFone());
        // Agreements have no commercial phone here.
        String comercial = isUtilizarConvenio ? null : paciente.getFoneComercial();
        String fax = isUtilizarConvenio ? convenio.getFax() : paciente.getFax();
        // Só o primeiro e-mail da lista ("a@b.com; c@d.com").
        String email = isUtilizarConvenio ? convenio.getEmail1() : paciente.getEmail();
        // trim runs before split so a leading space does not produce an empty first element; text
        // such as " first, second" or "first second" gives "first".
        email = Funcoes.textoVazio(email) ? null : email.trim().split("[;, ]+")[0];
        // Same String conversion as the branch phone in group L, needed because type-101 columns
        // accept only a String.
        grupo.telefone.setValor(Objects.toString(Funcoes.getTelefone(fone), null), tomador, null, "fone");
        grupo.email.setValor(email, tomador, null, isUtilizarConvenio ? "email1" : "email");
        // DDD and number are taken from the same string, so a patient without a landline gets both
        // from the mobile.
        grupo.dddTomador.setValor(Funcoes.getDDD(fone), tomador, null, "fone");
        grupo.dddTelefoneComercial.setValor(Funcoes.getDDD(comercial), tomador, null, "foneComercial");
        grupo.telefoneComercial.setValor(Objects.toString(Funcoes.getTelefone(comercial), null), tomador, null, "foneComercial");
        grupo.dddFax.setValor(Funcoes.getDDD(fax), tomador, null, "fax");
        grupo.telefoneFax.setValor(Objects.toString(Funcoes.getTelefone(fax), null), tomador, null, "fax");
        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return "";
        }
    }


    class GrupoRPS extends Grupo {

        /**
         * Written as "RPS" with no trailing '|': Grupo.toString drops the separator for this
         * record name when every field is empty.
         */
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

        /**
         * Both dates receive the same instant in escreveGrupoC.
         */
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

        /**
         * Boolean written as "1" or "2".
         */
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

        /**
         * Branch flags for cultural and tax incentives, each written "1" or "2".
         */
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


    /**
     * Service description record: list item, CNAE, description text with the tax estimate, city,
     * taxation codes and ISS exigibility; columns without data are set to null and left empty.
     */
    private String escreveGrupoJ() {
        GrupoJ grupo = new GrupoJ();
        grupo.itemListaServico.setValor(servico.getItemLista(), servico, null, "itemLista");
        // Under Padrao.PRODAM the CNAE column carries the service list item instead of the branch
        // CNAE.
        if (padrao.equals(Padrao.PRODAM)) {
            grupo.codigoCNAE.setValor(servico.getItemLista(), servico, null, "itemLista");
        } else {
            grupo.codigoCNAE.setValor(filialBean.getCodigoCnae(),
                filialBean, null, "codigoCnae");
        }

        // Newlines in the note's observation become spaces because each record ends at "\n" and a
        // newline inside the text would split the record. Without an observation the text is the
        // service description followed by one space.
        String observacao = servico.getDescricao() + " " + (!Funcoes.textoVazio(notaBean.getObservacao()) ? notaBean.getObservacao().replaceAll("\n", " ") : "");
        BigDecimal calculoIBPT = BigDecimal.ZERO;
        // The estimate is added only when the service has a percentage above zero.
        if (notaBean.getServico() != null && notaBean.getServico().getServico() != null && notaBean.getServico().getServico().getPercentualIbpt() != null
            && notaBean.getServico().getServico().getPercentualIbpt() > 0) {
            // subTotal × percentage / 100: a subTotal of 200.00 and 13.45% give 26.90. Dividing by
            // 100 always has an exact decimal result, so divide without a rounding mode cannot
            // throw here.
            calculoIBPT = BigDecimal.valueOf(notaBean.getSubTotal().doubleValue()).multiply(BigDecimal.valueOf(notaBean.getServico().getServico().getPercentualIbpt().doubleValue())).divide(BigDecimal.valueOf(100));
            // Then rounded to CASAS decimals with ROUND.
            calculoIBPT = calculoIBPT.setScale(CASAS, ROUND);

            // Both the amount and the percentage go through Funcoes.formataDecimal; the whole
            // description is cut to 8000 characters when written.
            observacao += " - O valor aproximado dos Tributos é de R$ " + Funcoes.formataDecimal(calculoIBPT.doubleValue()) + " (" + Funcoes.formataDecimal(notaBean.getServico().getServico().getPercentualIbpt().doubleValue()) + "%, Fonte: IBPT) ";

        }
        grupo.codigoTributacaoMunicipio.setValor(servico.getCodigoTributacaoMunicipio(),
            servico, null, "codigoTributacaoMunicipio");
        // No bean here, so an error on this column refers to no property.
        grupo.descricao.setValor(observacao, null,
            null, null);
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
            filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");

        grupo.municipioPrestacaoDescricao.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getNome(),
            filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "nome");
        // The Tributacao constants valid for padrao are stored with the value; the validator
        // accepts a code only when the first constant with that code lists this pattern.
        grupo.tributacao.setValor(servico.getTipoTributacao(),
            servico, null, "tipoTributacao", Tributacao.getItens(this.padrao));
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
        // Same pairing of value and pattern-filtered list for ExigibilidadeISS, whose constants
        // all belong to ABRASF_2.
        grupo.exigibilidadeISS.setValor(servico.getExigibilidadeIss(),
            servico, null, "exigibilidadeIss", ExigibilidadeISS.getItens(this.padrao));
        // The incidence municipality is always the branch city, the same value as CodigoMunicipio.
        grupo.municipioIncidencia.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
            filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");

        grupo.numeroProcesso.setValor(null,
            null, null, null);

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }

    }


    /**
     * Branch address for the place of service, with the same null handling as group L1 but no
     * street-type column.
     */
    private String escreveGrupoJ1() {
        GrupoJ1 grupo = new GrupoJ1();
        grupo.logradouro.setValor(Funcoes.textoVazio(filialBean.getEndereco()) ? null : filialBean.getEndereco(),
                filialBean, null, "endereco");
        grupo.numero.setValor("S/N", null, null, null);
        grupo.complemento.setValor(filialBean.getComplemento(), filialBean, null, "complemento");
        grupo.bairro.setValor(filialBean.getBairro() == null ? null : filialBean.getBairro().getDescricao(),
                filialBean.getBairro() == null ? new BairroBean() : filialBean.getBairro(), filialBean, "descricao");
        grupo.codigoMunicipio.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getCodigoIbge(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "codigoIbge");

        grupo.uf.setValor(filialBean.getCidade() == null ? null : filialBean.getCidade().getUf(),
                filialBean.getCidade() == null ? new CidadeBean() : filialBean.getCidade(), filialBean, "uf");

        // CEP without '-' and '.', because the CEP check re-inserts the hyphen after the fifth
        // digit.
        grupo.cep.setValor(StringUtil.limpaString(filialBean.getCep(), new String[]{"-", "."}), filialBean, null, "cep");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }

    }


    /**
     * Replaced-NFSe record: every value is null, so it is written only when one of its fields is
     * mandatory for padrao.
     */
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


    /**
     * status is an enum, so only its three codes can reach the Status field.
     */
    private String escreveGrupoH(StatusRPS status) {
        GrupoH grupo = new GrupoH();

        grupo.status.setValor(status.codigo, null, null, null);

        // When the note has no cancellation reason, the value is null and a new
        // MotivoCancelamentoBean is passed so the error still refers to that class, with the note
        // as parent.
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

        // Both branch flags are written "1" only when their text is "true", ignoring case.
        grupo.incentivadorCultural.setValor(filialBean.getIncentivadorCultural(), filialBean, null, "incentivadorCultural");
        grupo.incentivoFiscal.setValor(filialBean.getIncentivoFiscal(), filialBean, null, "incentivoFiscal");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }


    /**
     * Same boolean handling for the Simples Nacional flag.
     */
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

        // The branch keeps the regime as text; it is parsed to an int, and a non-numeric text
        // throws NumberFormatException out of the send method.
        if (filialBean.getRegimeEspecialTributacao() != null) {
            grupo.regimeEspecialTributacao.setValor(Integer.parseInt(filialBean.getRegimeEspecialTributacao()),
                filialBean, null, "regimeEspecialTributacao");
        } else {
            // With no regime the field stays null and is reported only when mandatory.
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
        // Only a numeric nature code is parsed.
        if (servico.getNaturezaOperacao() != null && Funcoes.isNumeric(servico.getNaturezaOperacao())) {
            grupo.naturezaOperacao.setValor(servico.getNaturezaOperacao() != null ? Integer.parseInt(servico.getNaturezaOperacao()) : 0,

                servico, null, "naturezaOperacao", NaturezaOperacao.getItens(this.padrao));
        } else {
            // A missing or non-numeric code becomes 0, which no NaturezaOperacao constant has, so
            // when the field is mandatory its validator returns false and escrever reports an
            // invalid value; when optional, the validator accepts it.
            grupo.naturezaOperacao.setValor(0,
                servico, null, "naturezaOperacao", NaturezaOperacao.getItens(this.padrao));
        }
        // Recomputed on each call from the service.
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

        // Source of the time of day only.
        GregorianCalendar aux = new GregorianCalendar();
        aux.setTime(notaBean.getDataHora());

        // Emission date combined with the time of day taken from dataHora
        GregorianCalendar nova = new GregorianCalendar();
        nova.setTime(notaBean.getDataEmissao());
        // Adds hours, minutes and seconds of dataHora to dataEmissao: with dataEmissao at midnight
        // and dataHora at 14:30:15, the result is 14:30:15 on the emission day. If dataEmissao
        // already carries a time, the two are summed.
        nova.add(GregorianCalendar.HOUR_OF_DAY, aux.get(GregorianCalendar.HOUR_OF_DAY));
        nova.add(GregorianCalendar.MINUTE, aux.get(GregorianCalendar.MINUTE));
        nova.add(GregorianCalendar.SECOND, aux.get(GregorianCalendar.SECOND));
        grupo.dataEmissao.setValor(nova.getTime(), notaBean, null, "dataEmissao");
        // Competencia gets the same instant; both refer to the dataEmissao property for errors.
        grupo.competencia.setValor(nova.getTime(), notaBean, null, "dataEmissao");

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }


    private String escreveGrupoB(TipoRPS tipoRPS) {
        GrupoB grupo = new GrupoB();
        // The RPS number as stored on the note; an Integer, Double or Long passes the class check,
        // and any digit satisfies the minimum of 1.
        grupo.numero.setValor(notaBean.getNumeroRps(), notaBean, null, "numeroRps");

        // Series code or null; a new SeriesBean keeps an error bound to the series class when the
        // note has none.
        grupo.serie.setValor(notaBean.getSerie() == null ? null : notaBean.getSerie().getCodigo(), notaBean.getSerie() == null ? new SeriesBean() : notaBean.getSerie(), notaBean, "codigo");
        // tipoRPS.codigo is an int, so this column can only carry 1, 2 or 3.
        grupo.tipo.setValor(tipoRPS.codigo, null, null, null);

        if (grupo.haInformacoes()) {
            return grupo.toString();
        } else {
            return ("");
        }
    }


    /**
     * Both values are null and there is no haInformacoes check: when padrao uses group A, the line
     * is "A|" and any mandatory field is reported as empty.
     */
    private String escreveGrupoA() {
        GrupoA grupo = new GrupoA();

        grupo.versao.setValor(null, null, null, null);
        grupo.id.setValor(null, null, null, null);
        return (grupo.toString());

    }


    /**
     * Always written when padrao uses the group; with its only field empty it becomes "RPS".
     */
    private String escreveGrupoRPS() {
        GrupoRPS grupo = new GrupoRPS();

        grupo.rps.setValor(null, null, null, null);
        return (grupo.toString());

    }


    /**
     * Item taxation codes for group K2, each tied to one pattern: DSF uses S and N, IPM uses Z1 to
     * Z12.
     */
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
         * Keeps declaration order: the DSF pattern gets ItemTributavel and NaoTributavel, the IPM
         * pattern the twelve Z codes, any other pattern an empty array.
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
         * Case-insensitive code lookup: get("z3") returns TributadaIntegralmenteSujSubsTrib; an
         * unknown or null code returns null.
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


    /**
     * Service taxation codes for group J. None of the last four constants passes a pattern, and
     * three of them (N, T, R) repeat codes used earlier.
     */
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
         * Lookups stop at the first match in declaration order, so "N", "T" and "R" resolve to
         * NaoTributavel, Tributavel and Retirada, never to these; with empty padroes, getItens
         * never lists any of the last four.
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
         * Adds each constant whose pattern list contains padrao (by equals), in declaration order.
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


    public enum RegimeEspecialTributacao implements DadosEspeciaisCombo {

        TributacaoNormal("Tributação Normal", 0, Padrao.E_E_L
        ), MicroempresaMunicipal("Microempresa Municipal", 1, Padrao.TODOS
        ), Estimativa("Estimativa", 2, Padrao.TODOS
        ), SociedadeProfissionais("Sociedade de Profissionais", 3, Padrao.TODOS
        ), Cooperativa("Cooperativa", 4, Padrao.TODOS
        ), MicroempresarioIndividual("Microempresário Individual", 5, Padrao.TODOS
        ), MicroempresarioEmpresaPequenoPorte("Microempresário e Empresa de Pequeno Porte", 6, Padrao.TODOS
        ), Autonomo("Autônomo", 7, Padrao.E_E_L
        );
        public int codigo = -1;
        String descricao = null;
        Padrao[] padroes = null;

        RegimeEspecialTributacao(String descricao, int codigo, Padrao... padroes) {
            this.descricao = descricao;
            this.codigo = codigo;
            this.padroes = padroes;
        }

        public String toString() {
            return descricao;
        }

        /**
         * int lookup: get(5) gives MicroempresarioIndividual; an unknown code gives null.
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

        /**
         * The break stops at the first matching pattern, so each constant appears at most once.
         */
        public static RegimeEspecialTributacao[] getItens(Padrao padrao) {
            ArrayList<RegimeEspecialTributacao> lista = new ArrayList<RegimeEspecialTributacao>();
            RegimeEspecialTributacao[] todos = RegimeEspecialTributacao.values();
            for (int i = 0; i < todos.length; i++) {
                RegimeEspecialTributacao aux = todos[i];
                for (int j = 0; j < aux.padroes.length; j++) {
                    Padrao auxPadrao = aux.padroes[j];
                    if (auxPadrao.equals(padrao)) {
                        lista.add(aux);
                        break;
                    }
                }
            }
            return lista.toArray(new RegimeEspecialTributacao[0]);
        }

        public Object getCodigo() {
            return codigo;
        }

        /**
         * Text form of the same lookup: get("05") finds nothing, because "5" and "05" differ as
         * text.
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


    /**
     * Operation nature codes for group D, each with its own Padrao constant; declaration order is
     * not numeric order (51 to 81 come after 701), and getItens keeps declaration order.
     */
    public enum NaturezaOperacao implements DadosEspeciaisCombo {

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

        /**
         * Text lookup like RegimeEspecialTributacao.get(String): "110" returns Intermediacao.
         */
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


    /**
     * Launch-type codes for group J's TipoLancamento column; escreveGrupoJ always sets that column
     * to null.
     */
    private enum TipoLancamento implements DadosEspeciaisCombo {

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
            // Every constant gets an empty pattern array.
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
                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }


    /**
     * Codes 1 (Tomador) and 2 (Intermediario), the only values the ResponsavelRetencao validator
     * accepts when the field is mandatory.
     */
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


    /**
     * ISS exigibility codes 1 to 7, all for ABRASF_2 only; getItens for any other pattern returns
     * an empty array.
     */
    public enum ExigibilidadeISS implements DadosEspeciaisCombo {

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


    /**
     * Special tomador situation codes 0 to 5; no constant passes a pattern. escreveGrupoM always
     * uses Outros, code 0.
     */
    private enum SituacaoEspecialTomador {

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


    /**
     * Cancellation reasons, all bound to Padrao.PUBLICA; codes run from C001 to C005, plus C999.
     */
    public enum MotivoCancelamento {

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

        /**
         * get("c999") returns Outros, since the comparison ignores case.
         */
        public static MotivoCancelamento get(String codigo) {
            MotivoCancelamento[] todos = MotivoCancelamento.values();
            for (int i = 0; i < todos.length; i++) {
                MotivoCancelamento aux = todos[i];
                if (aux.codigo.equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }
            return null;
        }
    }


    /**
     * Holds a pattern together with a minimum and maximum length.
     */
    class ExcecaoTamanho {

        public Padrao padrao = null;
        Integer tamanhoMinimo = null;
        Integer tamanhoMaximo = null;

        public ExcecaoTamanho(Padrao padrao, Integer tamanhoMinimo, Integer tamanhoMaximo) {
            this.padrao = padrao;
            this.tamanhoMinimo = tamanhoMinimo;
            this.tamanhoMaximo = tamanhoMaximo;
        }
    }


    /**
     * One column of a record: its definition (type code, length limits, mandatory and
     * not-applicable pattern lists) is fixed at construction, and setValor attaches the value plus
     * the bean and property it came from. escrever turns the value into text for the current
     * padrao and adds an ErrosCampos to listaErros for each problem; as an inner class it reads
     * padrao and listaErros of the enclosing instance at call time.
     */
    public class Campo {

        private String nome = null;
        private String descricao = null;
        /**
         * Type code: 3 text, 7 CNPJ, 8 CPF, 9 CEP, 15 e-mail, 101 telephone, 4 date, 2 money, 10
         * percentage, 1 integer, 100 boolean.
         */
        private int tipo = -1;
        /**
         * Checked only for mandatory values of types other than 4, 2 and 10, on the text before
         * any cut.
         */
        private Integer tamanhoMinimo = null;
        /**
         * For text-like types the value is cut to this length; for types 2 and 10 it is the number
         * of decimals.
         */
        private Integer tamanhoMaximo = null;
        private ExcecaoTamanho[] excecoesTamanho = null;
        /**
         * Patterns in which the field is mandatory; null means never mandatory, which GrupoM
         * relies on when it clears one of its document fields.
         */
        private Padrao[] obrigatorio = null;
        /**
         * Patterns in which the field is left out; escrever checks this before anything else.
         */
        private Padrao[] naoSeAplica = null;
        /**
         * Set by setValor and, for text-like types, replaced by its cut form when escrever
         * shortens it.
         */
        private Object valor = null;
        /**
         * Resolved from bean and property name in setValor; a later setValor without a bean leaves
         * the earlier Field in place.
         */
        private Field field = null;
        /**
         * The object the value came from; beanPai is its owner, such as a city and its branch.
         * ErrosCampos entries carry the Campo, so both are available when errors are shown and
         * compared.
         */
        private AbstractThreadBean bean = null;
        private AbstractThreadBean beanPai = null;
        /**
         * Items offered for the field, set only by the five-argument setValor.
         */
        private Object[] lista = null;

        public int getTipo(){
            return tipo;
        }

        public Integer getTamanhoMaximo(){
            return tamanhoMaximo;
        }

        public String getDescricao(){
            return descricao;
        }

        public Field getField() {
            return field;
        }

        public AbstractThreadBean getBeanPai() {

            return beanPai;

        }

        public Object[] getLista() {

            return lista;

        }

        public AbstractThreadBean getBean() {

            return bean;

        }

        public Object getValor() {

            return valor;

        }

        /**
         * Argument order is name, description, type, minimum, maximum, length exceptions,
         * mandatory patterns, not-applicable patterns.
         */
        public Campo(String nome, String descricao, int tipo, Integer tamanhoMinimo, Integer tamanhoMaximo, ExcecaoTamanho[] excecoesTamanho, Padrao[] obrigatorio, Padrao[] naoSeAplica) {

            this.nome = nome;
            this.descricao = descricao;
            this.tipo = tipo;
            this.tamanhoMaximo = tamanhoMaximo;
            this.tamanhoMinimo = tamanhoMinimo;
            this.excecoesTamanho = excecoesTamanho;
            this.obrigatorio = obrigatorio;
            this.naoSeAplica = naoSeAplica;
        }

        /**
         * True when padrao equals any entry of the mandatory list; a null list gives false.
         */
        public boolean isObrigatorio() {

            if (obrigatorio == null) {
                return false;
            }

            for (int i = 0; i < obrigatorio.length; i++) {
                if (padrao.equals(obrigatorio[i])) {
                    return true;
                }
            }

            return false;

        }

        public boolean naoSeAplica() {

            if (naoSeAplica == null) {
                return false;
            }

            for (int i = 0; i < naoSeAplica.length; i++) {
                if (padrao.equals(naoSeAplica[i])) {
                    return true;
                }
            }

            return false;

        }

        /**
         * Stores value, bean and parent; the property Field is looked up only when a bean and a
         * non-empty name are given.
         */
        public void setValor(Object valor, AbstractThreadBean bean, AbstractThreadBean beanPai, String nomeCampo) {

            this.bean = bean;
            this.valor = valor;
            this.beanPai = beanPai;

            if (bean != null && !Funcoes.textoVazio(nomeCampo)) {
                this.field = IntegracaoG2KA.getField(bean.getClass(), nomeCampo);
            }

        }

        /**
         * Same as the four-argument form, plus the list of selectable items.
         */
        public void setValor(Object valor, AbstractThreadBean bean, AbstractThreadBean beanPai, String nomeCampo, Object[] lista) {

            this.bean = bean;
            this.valor = valor;
            this.beanPai = beanPai;
            this.lista = lista;

            if (bean != null && !Funcoes.textoVazio(nomeCampo)) {
                this.field = IntegracaoG2KA.getField(bean.getClass(), nomeCampo);
            }

        }

        /**
         * Base check used by escrever for text-like and integer types; subclasses override it for
         * coded fields. Types with no case here, including 3, 15, 101 and 1, are accepted as they
         * are.
         */
        public boolean validarValor() {

            // escrever formats type 100 without calling validarValor, so this branch is not
            // reached from there.
            if (tipo == 100 && !(valor instanceof Boolean)) { //Boolean
                return false;
            } else if (tipo == 8 || tipo == 7) { //CPF ou CNPJ

                // escrever checks instanceof String before calling this, so the cast holds on that
                // path.
                String valorDoc = (valor != null ? (String) valor : "");

                if (!Funcoes.textoVazio(valorDoc)) {

                    if (!ValidaDoc.checkDoc(valorDoc, tipo)) {
                        return false;
                    }

                }

            } else if (tipo == 9) { //CEP

                String valorCep = (valor != null ? (String) valor : "");

                // An empty CEP fails here; escrever reaches this only for an optional field,
                // because a mandatory empty one was reported earlier, so it is left empty without
                // an error.
                if (valorCep.length() > 0) { //valor existe, sim valida

                    // Re-inserts the hyphen after the fifth character: "12345678" becomes
                    // "12345-678" and passes. A value still holding its hyphen is first cut to 8
                    // characters ("12345-67") and then becomes "12345--67", which fails.
                    valorCep = valorCep.substring(0, 5) + "-" + valorCep.substring(5, valorCep.length());

                    if (!valorCep.matches("[0-9]{5}-[0-9]{3}")) {
                        return false;
                    }

                } else { //valor não existe, erro
                    return false;
                }

            }

            return true;

        }

        /**
         * Decision order: not applicable, missing value, too short, then formatting by type.
         * Mandatory problems add an error and yield ""; optional problems yield "" silently,
         * except for the integer type and unknown types, which report even when optional.
         */
        public String escrever() {

            boolean obrigatorio = isObrigatorio();

            //Campo não se aplica
            if (naoSeAplica()) {
                // Tested before the mandatory check, so a field listed in both arrays for the same
                // pattern is left out silently.
                return "";
            }

            //Campo obrigatório sem valor
            if ((valor == null || (valor instanceof String && Funcoes.textoVazio((String) valor))) && obrigatorio) {

                // null, or a String that Funcoes.textoVazio considers empty, on a mandatory field.
                listaErros.add(new ErrosCampos("Campo obrigat\u00f3rio \"" + nome + "\" (\"" + descricao + "\") n\u00e3o possui valor.", this));

                return "";

            } else if ((valor == null && !obrigatorio)) {
                // An optional null is simply left empty; an optional empty String continues to the
                // type formatting below.
                return "";
            } else if (tipo != 4 && tipo != 2 && tipo != 10 && tamanhoMinimo != null && valor.toString().length() < tamanhoMinimo && obrigatorio) {

                // Measured on the value's text before any cut: a mandatory GrupoI Numero of 123 is
                // reported because its 3 digits are fewer than the minimum of 10.
                listaErros.add(new ErrosCampos("Campo \"" + nome + "\" (\"" + descricao + "\") n\u00e3o possui o tamanho m\u00ednimo. Tamanho = " + valor.toString().length() + ", m\u00ednimo = " + tamanhoMinimo + ", valor = \"" + valor.toString() + "\".", this));

                return "";
            } else if (tipo == 3 || tipo == 8 || tipo == 9 || tipo == 15 || tipo == 101 || tipo == 7) { //String

                // Text-like types must hold a String, so phone values are converted with
                // Objects.toString before reaching these fields.
                if(!(valor instanceof String)){

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                if(tamanhoMaximo != null && valor.toString().length() > tamanhoMaximo){
                    // The cut replaces the stored value, so getValor afterwards returns the
                    // shortened text.
                    valor = valor.toString().substring(0, tamanhoMaximo);
                }

                // Validation runs on the already cut value.
                if (validarValor()) {
                    return valor.toString();
                } else {

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos(this.getTextoTipo(tipo) + " inv\u00e1lido para o campo \"" + nome + "\" (\"" + descricao + "\"). Valor = \"" + valor + "\".", this));
                    }

                    return "";
                }

            } else if (tipo == 4) { //Data

                if(!(valor instanceof Date)){
                    
                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                // Dates are written as yyyy-MM-dd'T'HH:mm:ss; a non-Date was rejected just above.
                return Funcoes.formataData("yyyy-MM-dd'T'HH:mm:ss", (Date) valor);

            } else if (tipo == 2) { //Double

                if(!(valor instanceof Integer || valor instanceof Double)){

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                // The value goes through its decimal text: Integer 150 becomes 150.0 and then
                // 150.00 at scale 2.
                Double aux = Double.valueOf(valor.toString());

                // tamanhoMaximo is the scale here, e.g. 2 for ValorServicos and 4 for K2's
                // ValorUnitario; ROUND applies when the value has more decimals.
                BigDecimal valorAux = new BigDecimal(aux.toString()).setScale(tamanhoMaximo, ROUND);

                // Formatted with the pattern shown, and any comma in the result becomes a dot.
                return Funcoes.formataDecimal("##############0.00##", Double.parseDouble(valorAux.toString())).replace(',', '.');

            } else if (tipo == 10) { //Double esta em %, deve ser investido para uso no arqivo

                // Percentages accept only Integer or Double, like money.
                if(!(valor instanceof Integer || valor instanceof Double)){

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                // First rounded to the field's scale, then divided by 100 keeping that scale: 5 at
                // scale 4 gives 5.0000 and then 0.0500; 2.5 at scale 2 gives 2.50 and then 0.025,
                // which ROUND turns into 0.02 or 0.03.
                BigDecimal auxValor = new BigDecimal(valor.toString()).setScale(tamanhoMaximo, ROUND);
                auxValor = auxValor.divide(new BigDecimal("100"), ROUND);
                auxValor = auxValor.setScale(tamanhoMaximo, ROUND);

                return Funcoes.formataDecimal("##############0.00##", auxValor.doubleValue()).replace(',', '.');

            } else if (tipo == 1) { //Inteiro

                // Unlike the other types, the class error here is added even when the field is
                // optional.
                if(!(valor instanceof Integer || valor instanceof Double || valor instanceof Long)){
                    
                    listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));

                    return "";

                }

                // The value's text is passed through Funcoes.limpaDecimal and parsed as a Long
                // before being written.
                String valorAux = String.valueOf(Long.parseLong(Funcoes.limpaDecimal(valor.toString())));

                // The coded fields' validators run here; a rejected value is always reported,
                // though those validators accept every value when the field is optional.
                if (validarValor()) {
                    return valorAux;
                } else {

                    listaErros.add(new ErrosCampos("Valor inv\u00e1lido para o campo \"" + nome + "\" (\"" + descricao + "\"). Valor = \"" + valor + "\".", this));

                    return "";

                }

            } else if (tipo == 100) { //Boolean

                // Any value whose text is not "true", ignoring case, is written as "2", including
                // Boolean.FALSE and a text such as "S".
                boolean valorAux = Boolean.valueOf(valor.toString());

                if (valorAux) {
                    return "1";
                } else {
                    return "2";
                }

            } else {

                // A type code outside the handled ones is always reported.
                listaErros.add(new ErrosCampos("Tipo inv\u00e1lido para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));

                return "";

            }
        }

        /**
         * Label placed at the start of the invalid-value message for text-like types; any other
         * code gets "Valor".
         */
        private String getTextoTipo(int tipo) {

            String texto = "";

            switch (tipo) {

                case 7:{
                    texto = "CNPJ";
                    break;
                }

                case 8:{
                    texto = "CPF";
                    break;
                }

                case 9:{
                    texto = "CEP";
                    break;
                }

                case 101:
                    texto = "TELEFONE";
                    break;
                case 15:
                    texto = "EMAIL";
                    break;
                default:
					texto="Valor";
            }

            return texto;

        }

    }


    /**
     * Base record: subclasses set nomeGrupo, ordemCampos and padroes in their constructors, and
     * toString writes the line.
     */
    class Grupo {

        /**
         * Record name written at the start of the line.
         */
        protected String nomeGrupo = null;
        /**
         * Columns in output order; null or empty is reported by toString.
         */
        protected Campo[] ordemCampos = null;
        /**
         * Patterns that use this record; toString writes nothing under any other pattern.
         */
        protected Padrao[] padroes = null;
        protected boolean isB2B = false;

        @Override
        public String toString() {

            // A missing name or field list is reported with no Campo and yields no line.
            if (nomeGrupo == null || Funcoes.textoVazio(nomeGrupo)) {
                listaErros.add(new ErrosCampos("Nome do grupo n\u00e3o informado.\nClasse: " + this.getClass().getSimpleName() + ".", (Campo) null));
                return "";
            } else if (ordemCampos == null || ordemCampos.length == 0) {
                listaErros.add(new ErrosCampos("Os campos do grupo n\u00e3o foram informados.\nGrupo \"" + nomeGrupo + "\".", (Campo) null));
                return "";
            } else {

                boolean usaPadrao = false;

                if (padroes != null) {
                    for (int i = 0; i < padroes.length; i++) {
                        // Compared by identity, unlike Campo.isObrigatorio, which uses equals.
                        if (padroes[i] == padrao) {

                            usaPadrao = true;
                            break;

                        }
                    }
                }

                // A group not used by padrao yields "" without writing or checking any field, so
                // none of its errors are reported.
                if (!usaPadrao) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();

                buf.append(nomeGrupo);

                int contaVazio = 0;

                for (int i = 0; i < ordemCampos.length; i++) {

                    // Each field is written in order, and each call may add to listaErros.
                    String valor = ordemCampos[i].escrever();

                    // An empty result still gets its separator, keeping column positions.
                    if (Funcoes.textoVazio(valor)) {
                        contaVazio++;
                        buf.append("|");
                    } else {
                        buf.append("|");
                        buf.append(valor);
                    }

                    // When every field came out empty the line shrinks to the name plus one
                    // separator: three empty fields give "B|" instead of "B|||", while "B|15||1"
                    // keeps its empty middle column.
                    if (i == ordemCampos.length - 1 && contaVazio == ordemCampos.length) {
                        buf.setLength(0);
                        buf.append(nomeGrupo);

                        // The RPS record is the exception and is written as just "RPS".
                        if (!nomeGrupo.equalsIgnoreCase("RPS")) {
                            buf.append("|");
                        }
                    }

                }

                // Every line, including a shrunk one, ends with "\n".
                buf.append("\n");

                return buf.toString();

            }

        }

        /**
         * True when a field has a non-blank value or is mandatory for padrao; the escreveGrupo
         * methods use it to drop records that would say nothing. It does not check the group's own
         * patterns, which toString does.
         */
        public boolean haInformacoes(){

            for (int i = 0; i < ordemCampos.length; i++) {            

                // The value's text is trimmed, so a value made only of spaces counts as absent.
                if((ordemCampos[i].valor != null && !Funcoes.textoVazio(ordemCampos[i].valor.toString().trim())) || ordemCampos[i].isObrigatorio()){
                    return true;
                }

            }

            return false;

        }

    }


    class GrupoA extends Grupo {

        /**
         * Integer version number of up to 4 digits.
         */
        Campo versao = new Campo("versao", "Vers\u00e3o do layout", 1, null, 4, null, Padrao.GRUPO_A_VERSAO, Padrao.GRUPO_A_VERSAO_NAO_APLICA);
        /**
         * Text with no maximum.
         */
        Campo id = new Campo("Id", "Identificador da TAG a ser assinada", 3, null, null, null, Padrao.GRUPO_A_ID, Padrao.GRUPO_A_ID_NAO_APLICA);

        public GrupoA() {

            super();

            nomeGrupo = "A";

            ordemCampos = new Campo[2];
            ordemCampos[0] = versao;
            ordemCampos[1] = id;

            padroes = Padrao.GRUPO_A_OBRIGATORIO;

        }

    }


    class GrupoB extends Grupo {

        /**
         * Integer of up to 15 digits, with a minimum of one digit when mandatory.
         */
        Campo numero = new Campo("Numero", "N\u00famero do RPS", 1, 1, 15, null, Padrao.GRUPO_B_NUMERO, Padrao.GRUPO_B_NUMERO_NAO_APLICA);
        /**
         * Series code of 1 to 5 characters; a longer code is cut to 5.
         */
        Campo serie = new Campo("Serie", "N\u00famero de s\u00e9rie do RPS", 3, 1, 5, null, Padrao.GRUPO_B_SERIE, Padrao.GRUPO_B_SERIE_NAO_APLICA);
        /**
         * Accepts 1 to 4 when mandatory; optional values are not checked.
         */
        Campo tipo = new Campo("Tipo", "Tipo do RPS", 1, null, 1, null, Padrao.GRUPO_B_TIPO, Padrao.GRUPO_B_TIPO_NAO_APLICA) {

            private Integer[] valoresValidos = {1, 2, 3, 4};

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < valoresValidos.length; i++) {

                        if (this.getValor().toString().equalsIgnoreCase(valoresValidos[i].toString())) {

                            return true;

                        }

                    }

                    return false;

                }

                return true;

            }

        };

        public GrupoB() {

            super();

            nomeGrupo = "B";

            ordemCampos = new Campo[3];
            ordemCampos[0] = numero;
            ordemCampos[1] = serie;
            ordemCampos[2] = tipo;

            padroes = Padrao.GRUPO_B_OBRIGATORIO;

        }

    }


    class GrupoD extends Grupo {

        /**
         * Accepts a code only when the first NaturezaOperacao with that code lists padrao,
         * compared by identity; an unknown code such as 0 is rejected. Optional values are not
         * checked.
         */
        Campo naturezaOperacao = new Campo("NaturezaOperacao", "Natureza de Opera\u00e7\u00e3o", 1, null, 3, null, Padrao.GRUPO_D_NATUREZA_OPERACAO, Padrao.GRUPO_D_NATUREZA_OPERACAO_NAO_APLICA) {

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < NaturezaOperacao.values().length; i++) {

                        NaturezaOperacao op = NaturezaOperacao.values()[i];

                        // The value is the Integer set by escreveGrupoD, so its text parses.
                        if (Integer.parseInt(this.getValor().toString()) == op.codigo) {

                            for (int j = 0; j < op.padroes.length; j++) {
                                if (op.padroes[j] == padrao) {
                                    return true;
                                }
                            }

                            return false;

                        }

                    }

                    return false;

                }

                return true;

            }

        };

        public GrupoD() {

            super();

            nomeGrupo = "D";

            ordemCampos = new Campo[1];
            ordemCampos[0] = naturezaOperacao;

            padroes = Padrao.GRUPO_D_OBRIGATORIO;

        }

    }


    class GrupoE extends Grupo {

        Campo regimeEspecialTributacao = new Campo("RegimeEspecialTributacao", "Regime Especial de Tributa\u00e7\u00e3o", 1, null, 1, null, Padrao.GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO, Padrao.GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO_NAO_APLICA) {

            // Codes 1 to 6; TributacaoNormal (0) and Autonomo (7) are absent and therefore
            // rejected when the field is mandatory.
            private Integer[] valoresValidos = {RegimeEspecialTributacao.MicroempresaMunicipal.codigo, RegimeEspecialTributacao.Estimativa.codigo, RegimeEspecialTributacao.SociedadeProfissionais.codigo, RegimeEspecialTributacao.Cooperativa.codigo, RegimeEspecialTributacao.MicroempresarioIndividual.codigo, RegimeEspecialTributacao.MicroempresarioEmpresaPequenoPorte.codigo};

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < valoresValidos.length; i++) {

                        if (this.getValor().toString().equalsIgnoreCase(valoresValidos[i].toString())) {

                            return true;

                        }

                    }

                    return false;

                }

                return true;

            }

        };

        public GrupoE() {

            super();

            nomeGrupo = "E";

            ordemCampos = new Campo[1];
            ordemCampos[0] = regimeEspecialTributacao;

            padroes = Padrao.GRUPO_E_OBRIGATORIO;

        }

    }


    class GrupoH extends Grupo {

        Campo status = new Campo("Status", "Status do RPS", 1, null, 1, null, Padrao.GRUPO_H_STATUS, Padrao.GRUPO_H_STATUS_NAO_APLICA) {

            // The three StatusRPS codes, 1 to 3.
            private Integer[] valoresValidos = {StatusRPS.Normal.codigo, StatusRPS.Cancelado.codigo, StatusRPS.Extraviada.codigo};

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < valoresValidos.length; i++) {

                        if (this.getValor().toString().equalsIgnoreCase(valoresValidos[i].toString())) {

                            return true;

                        }

                    }

                    return false;

                }

                return true;

            }

        };
        /**
         * Text up to 80 characters.
         */
        Campo motivoCancelamento = new Campo("MotCancelamento", "Motivo de Cancelamento", 3, 0, 80, null, Padrao.GRUPO_H_MOTIVO_CANCELAMENTO, Padrao.GRUPO_H_MOTIVO_CANCELAMENTO_NAO_APLICA);

        public GrupoH() {

            super();

            nomeGrupo = "H";

            ordemCampos = new Campo[2];
            ordemCampos[0] = status;
            ordemCampos[1] = motivoCancelamento;

            padroes = Padrao.GRUPO_H_OBRIGATORIO;

        }

    }


	/**
	 * Written by escreveGrupoI with null values only.
	 */
	class GrupoI extends Grupo{

		/**
		 * A mandatory number needs 10 to 15 digits; fewer than 10 is reported as too short.
		 */
		Campo numero = new Campo("Numero","Número do RPS",1,10,15,null,Padrao.GRUPO_I_NUMERO,Padrao.GRUPO_I_NUMERO_NAO_APLICA);
		/**
		 * Text of 5 to 10 characters when mandatory.
		 */
		Campo serie = new Campo("Serie","Número de série do RPS",3,5,10,null,Padrao.GRUPO_I_SERIE,Padrao.GRUPO_I_SERIE_NAO_APLICA);
		/**
		 * Accepts the three TipoRPS codes when mandatory.
		 */
		Campo tipo = new Campo("Tipo","Tipo do RPS",1,null,1,null,Padrao.GRUPO_I_TIPO,Padrao.GRUPO_I_TIPO_NAO_APLICA){
			private Integer[] valoresValidos = new Integer[]{TipoRPS.RPS.codigo, TipoRPS.NotaFiscalConjugada.codigo, TipoRPS.CupomTipoPadrao.codigo};
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for(int i=0; i < valoresValidos.length; i++){
					if(getValor().toString().equalsIgnoreCase(valoresValidos[i].toString()))
						return true;
				}
				return false;
			}
		};
		Campo numeroNFSeSubstituida = new Campo("NumeroNFSeSubstituida","Número da NFSe Substituida",1,null,10,null,Padrao.GRUPO_I_NUMERO_NFSE_SUBSTITUIDA,Padrao.GRUPO_I_NUMERO_NFSE_SUBSTITUIDA_NAO_APLICA);
		Campo dataEmissaoNFSeSubstituida = new Campo("DataEmissaoNFSeSubstituida","Data de Emissão da NFSe Substituida",4,null,null,null,Padrao.GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA,Padrao.GRUPO_I_DATA_EMISSAO_NFSE_SUBSTITUIDA_NAO_APLICA);

		public GrupoI() {
			super();
			nomeGrupo = "I";
			ordemCampos = new Campo[]{numero,serie,tipo,numeroNFSeSubstituida,dataEmissaoNFSeSubstituida};
			padroes = Padrao.GRUPO_I_OBRIGATORIO;
		}
	}


	class GrupoJ extends Grupo{
		/**
		 * List item as text, cut to 5 characters.
		 */
		Campo itemListaServico = new Campo("ItemListaServico","Código de item da lista de serviço",3,null,5,null,Padrao.GRUPO_J_ITEM_LISTA_SERVICO,Padrao.GRUPO_J_ITEM_LISTA_SERVICO_NAO_APLICA);
		/**
		 * CNAE as text cut to 7 characters; escreveGrupoJ puts the service list item here under
		 * Padrao.PRODAM.
		 */
		Campo codigoCNAE = new Campo("CodigoCnae","Código CNAE",3,null,7,null,Padrao.GRUPO_J_CODIGO_CNAE,Padrao.GRUPO_J_CODIGO_CNAE_NAO_APLICA);
		Campo codigoTributacaoMunicipio = new Campo("CodigoTributacaoMunicipio","Código de Tributação",3,0,20,null,Padrao.GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL,Padrao.GRUPO_J_CODIGO_TRIBUTACAO_MUNICIPAL_NAO_APLICA);
		/**
		 * Up to 8000 characters; a longer text is cut.
		 */
		Campo descricao = new Campo("Descricao","Descrição do conteúdo da NFSe",3,0,8000,null,Padrao.GRUPO_J_DESCRICAO,Padrao.GRUPO_J_DESCRICAO_NAO_APLICA);
		Campo codigoMunicipio = new Campo("CodigoMunicipio","Código do Município (IBGE)",1,null,7,null,Padrao.GRUPO_J_CODIGO_MUNICIPIO,Padrao.GRUPO_J_CODIGO_MUNICIPIO_NAO_APLICA);
		/**
		 * When mandatory, a city name shorter than 30 characters is reported; longer than 50 is
		 * cut.
		 */
		Campo municipioPrestacaoDescricao = new Campo("MunicipioPrestacaoDescricao","Nome do Município",3,30,50,null,Padrao.GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO,Padrao.GRUPO_J_MUNICIPIO_PRESTACAO_DESCRICAO_NAO_APLICA);

		/**
		 * Finds the first Tributacao with the value's code, ignoring case, and accepts it only if
		 * that constant lists padrao.
		 */
		Campo tributacao = new Campo("Tributacao","Tributação",3,1,2,null,Padrao.GRUPO_J_TRIBUTACAO,Padrao.GRUPO_J_TRIBUTACAO_NAO_APLICA){
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for (int i = 0; i < Tributacao.values().length; i++) {
					Tributacao tri = Tributacao.values()[i];
					if(getValor().toString().equalsIgnoreCase(tri.codigo)){
						for(int j=0; j<tri.padroes.length; j++){
							if(tri.padroes[j] == IntegracaoG2KA.this.padrao)
								return true;
						}
						return false;
					}
				}

				return false;
			}

		};

		Campo codigoCfps = new Campo("CodigoCfps","Código CFPS",1,null,3,null,Padrao.GRUPO_J_CODIGO_CFPS,Padrao.GRUPO_J_CODIGO_CFPS_NAO_APLICA);
		/**
		 * Same check against TipoLancamento, whose constants all have empty pattern arrays.
		 */
		Campo tipoLancamento = new Campo("TipoLancamento","Tipo de lançamento de acordo com o serviço prestado",3,null,1,null,Padrao.GRUPO_J_TIPO_LANCAMENTO,Padrao.GRUPO_J_TIPO_LANCAMENTO_NAO_APLICA){
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for (int i = 0; i < TipoLancamento.values().length; i++) {
					TipoLancamento tipo = TipoLancamento.values()[i];
					if(getValor().toString().equalsIgnoreCase(tipo.codigo)){
						for(int j=0; j<tipo.padroes.length; j++){
							if(tipo.padroes[j] == IntegracaoG2KA.this.padrao)
								return true;
						}
						return false;
					}
				}

				return false;
			}
		};
		/**
		 * Boolean, left null by escreveGrupoJ.
		 */
		Campo servicoExportacao = new Campo("ServicoExportacao","Serviço Exportação",100,1,1,null,Padrao.GRUPO_J_SERVICO_EXPORTACAO,Padrao.GRUPO_J_SERVICO_EXPORTACAO_NAO_APLICA);

		/**
		 * Integer code; a mandatory value must be 1 or 2.
		 */
		Campo responsavelRetencao = new Campo("ResponsavelRetencao","Identificação do responsável pela retenção do ISS",1,1,1,null,Padrao.GRUPO_J_RESPONSAVEL_RETENCAO,Padrao.GRUPO_J_RESPONSAVEL_RETENCAO_NAO_APLICA){
			private Integer[] valoresValidos = new Integer[]{ResponsavelRetencao.Tomador.codigo, ResponsavelRetencao.Intermediario.codigo};
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for(int i=0; i < valoresValidos.length; i++){
					if(getValor().toString().equalsIgnoreCase(valoresValidos[i].toString()))
						return true;
				}
				return false;
			}
		};

		Campo codigoPais = new Campo("CodigoPais","Código de identificação do País conforme tabela BACEN",3,null,4,null,Padrao.GRUPO_J_CODIGO_PAIS,Padrao.GRUPO_J_CODIGO_PAIS_NAO_APLICA);

		/**
		 * Accepts only ExigibilidadeISS codes whose constant lists padrao, so outside ABRASF_2 a
		 * mandatory value is always rejected.
		 */
		Campo exigibilidadeISS = new Campo("ExigibilidadeISS","Exigibilidade ISS",1,null,2,null,Padrao.GRUPO_J_EXIGIBILIDADE_ISS,Padrao.GRUPO_J_EXIGIBILIDADE_ISS_NAO_APLICA){
			public boolean validarValor() {
				if(!isObrigatorio())
					return true;

				for (int i = 0; i < ExigibilidadeISS.values().length; i++) {
					ExigibilidadeISS exi = ExigibilidadeISS.values()[i];
					if(Integer.parseInt(getValor().toString()) == exi.codigo){
						for (int j = 0; j < exi.padroes.length; j++) {
							if(exi.padroes[j] == IntegracaoG2KA.this.padrao)
								return true;
						}
						return false;
					}
				}

				return false;
			}
		};


		Campo municipioIncidencia = new Campo("MunicipioIncidencia","Município Incidência",1,null,7,null,Padrao.GRUPO_J_MUNICIPIO_INCIDENCIA,Padrao.GRUPO_J_MUNICIPIO_INCIDENCIA_NAO_APLICA);
		Campo numeroProcesso = new Campo("NumeroProcesso","Número do Processo Judicial ou Administrativo de Suspensão da Exigibilidade",3,null,30,null,Padrao.GRUPO_J_NUMERO_PROCESSO,Padrao.GRUPO_J_NUMERO_PROCESSO_NAO_APLICA);

		public GrupoJ() {
			super();
			nomeGrupo = "J";
			ordemCampos = new Campo[]{itemListaServico, codigoCNAE, codigoTributacaoMunicipio, descricao,
					codigoMunicipio, municipioPrestacaoDescricao, tributacao, codigoCfps,
					tipoLancamento, servicoExportacao, responsavelRetencao, codigoPais, exigibilidadeISS,
					municipioIncidencia, numeroProcesso};
			padroes = Padrao.GRUPO_J_OBRIGATORIO;
		}
	}


	/**
	 * Branch address columns written by escreveGrupoJ1.
	 */
	class GrupoJ1 extends Grupo{
		Campo logradouro = new Campo("Logradouro","Logradouro do Prestador",3,0,80,null,Padrao.GRUPO_J1_LOGRADOURO,Padrao.GRUPO_J1_LOGRADOURO_NAO_APLICA);
		Campo numero = new Campo("Numero","Número do Endereço prestador",3,0,10,null,Padrao.GRUPO_J1_NUMERO,Padrao.GRUPO_J1_NUMERO_NAO_APLICA);
		Campo complemento = new Campo("Complemento","Complemento do Endereço prestador",3,0,50,null,Padrao.GRUPO_J1_COMPLEMENTO,Padrao.GRUPO_J1_COMPLEMENTO_NAO_APLICA);
		Campo bairro = new Campo("Bairro","Bairro do Endereço",3,0,60,null,Padrao.GRUPO_J1_BAIRRO,Padrao.GRUPO_J1_BAIRRO_NAO_APLICA);
		Campo codigoMunicipio = new Campo("CodigoMunicipio","Código do Município (IBGE)",1,null,7,null,Padrao.GRUPO_J1_CODIGO_MUNICIPIO,Padrao.GRUPO_J1_CODIGO_MUNICIPIO_NAO_APLICA);
		Campo uf = new Campo("Uf","Sigla da Unidade Federativa",3,null,2,null,Padrao.GRUPO_J1_UF,Padrao.GRUPO_J1_UF_NAO_APLICA);
		/**
		 * CEP column: at most 8 characters, checked as 5 digits, hyphen, 3 digits.
		 */
		Campo cep = new Campo("Cep","Número do Cep",9,null,8,null,Padrao.GRUPO_J1_CEP,Padrao.GRUPO_J1_CEP_NAO_APLICA);

		public GrupoJ1() {
			super();
			nomeGrupo = "J1";
			ordemCampos = new Campo[]{logradouro,numero,complemento,bairro,codigoMunicipio,uf,cep};
			padroes = Padrao.GRUPO_J1_OBRIGATORIO;
		}
	}


	/**
	 * Totals record; money columns have 2 decimals and rate columns 4.
	 */
	class GrupoK extends Grupo{
		Campo valorServicos = new Campo("ValorServicos","Valor dos Serviços",2,16,2,null,Padrao.GRUPO_K_VALOR_SERVICOS,Padrao.GRUPO_K_VALOR_SERVICOS_NAO_APLICA);
		Campo valorDeducoes = new Campo("ValorDeducoes","Valor das Deduções",2,15,2,null,Padrao.GRUPO_K_VALOR_DEDUCOES,Padrao.GRUPO_K_VALOR_DEDUCOES_NAO_APLICA);
		Campo valorPis = new Campo("ValorPis","Valor do PIS",2,16,2,null,Padrao.GRUPO_K_VALOR_PIS,Padrao.GRUPO_K_VALOR_PIS_NAO_APLICA);
		Campo valorCofins = new Campo("ValorCofins","Valor do Cofins",2,16,2,null,Padrao.GRUPO_K_VALOR_COFINS,Padrao.GRUPO_K_VALOR_COFINS_NAO_APLICA);
		Campo valorInss = new Campo("ValorInss","Valor do INSS",2,16,2,null,Padrao.GRUPO_K_VALOR_INSS,Padrao.GRUPO_K_VALOR_INSS_NAO_APLICA);
		Campo valorIr = new Campo("ValorIr","Valor do IR",2,16,2,null,Padrao.GRUPO_K_VALOR_IR,Padrao.GRUPO_K_VALOR_IR_NAO_APLICA);
		Campo valorCsll = new Campo("ValorCsll","Valor do Csll",2,16,2,null,Padrao.GRUPO_K_VALOR_CSLL,Padrao.GRUPO_K_VALOR_CSLL_NAO_APLICA);
		/**
		 * Boolean written "1" or "2".
		 */
		Campo issRetido = new Campo("IssRetido","ISS retido",100,1,1,null,Padrao.GRUPO_K_ISS_RETIDO,Padrao.GRUPO_K_ISS_RETIDO_NAO_APLICA);
		Campo valorIss = new Campo("ValorIss","Valor do ISS",2,16,2,null,Padrao.GRUPO_K_VALOR_ISS,Padrao.GRUPO_K_VALOR_ISS_NAO_APLICA);
		Campo valorIssRetido = new Campo("ValorIssRetido","Valor do ISS Retido",2,16,2,null,Padrao.GRUPO_K_VALOR_ISS_RETIDO,Padrao.GRUPO_K_VALOR_ISS_RETIDO_NAO_APLICA);
		Campo outrasRetencoes = new Campo("OutrasRetencoes","Valor de Outras Retenções",2,16,2,null,Padrao.GRUPO_K_OUTRAS_RETENCOES,Padrao.GRUPO_K_OUTRAS_RETENCOES_NAO_APLICA);
		Campo baseCalculo = new Campo("BaseCalculo","Valor da Base de Cálculo",2,16,2,null,Padrao.GRUPO_K_BASE_CALCULO,Padrao.GRUPO_K_BASE_CALCULO_NAO_APLICA);
		Campo aliquota = new Campo("Aliquota","Alíquota",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA,Padrao.GRUPO_K_ALIQUOTA_NAO_APLICA);
		Campo valorLiquidoNFSe = new Campo("ValorLiquidoNfse","Valor Líquido da NFSe",2,15,2,null,Padrao.GRUPO_K_VALOR_LIQUIDO_NFSE,Padrao.GRUPO_K_VALOR_LIQUIDO_NFSE_NAO_APLICA);
		Campo descontoIncondicionado = new Campo("DescontoIncondicionado","Valor do Desconto Incondicionado",2,15,2,null,Padrao.GRUPO_K_DESCONTO_INCONDICIONADO,Padrao.GRUPO_K_DESCONTO_INCONDICIONADO_NAO_APLICA);
		Campo descontoCondicionado = new Campo("DescontoCondicionado","Valor do Desconto Condicionado",2,15,2,null,Padrao.GRUPO_K_DESCONTO_CONDICIONADO,Padrao.GRUPO_K_DESCONTO_CONDICIONADO_NAO_APLICA);
		Campo aliquotaPIS = new Campo("AliquotaPIS","Alíquota PIS",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_PIS,Padrao.GRUPO_K_ALIQUOTA_PIS_NAO_APLICA);
		Campo aliquotaCOFINS = new Campo("AliquotaCOFINS","Alíquota COFINS",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_COFINS,Padrao.GRUPO_K_ALIQUOTA_COFINS_NAO_APLICA);
		Campo aliquotaINSS = new Campo("AliquotaINSS","Alíquota INSS",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_INSS,Padrao.GRUPO_K_ALIQUOTA_INSS_NAO_APLICA);
		Campo aliquotaIR = new Campo("AliquotaIR","Alíquota IR",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_IR,Padrao.GRUPO_K_ALIQUOTA_IR_NAO_APLICA);
		Campo aliquotaCSLL = new Campo("AliquotaCSLL","Alíquota CSLL",10,6,4,null,Padrao.GRUPO_K_ALIQUOTA_CSLL,Padrao.GRUPO_K_ALIQUOTA_CSLL_NAO_APLICA);
		Campo justificativaDeducao = new Campo("justificativaDeducao","Justificativa Dedução",3,0,1000,null,Padrao.GRUPO_K_JUSTIFICATIVA_DEDUCAO,Padrao.GRUPO_K_JUSTIFICATIVA_DEDUCAO_NAO_APLICA);
		/**
		 * Percentage at scale 4 like the other rates; escreveGrupoK leaves it null.
		 */
		Campo aliquotaOutroMunicipio = new Campo("aliquotaOutroMunicipio","Alíquota Outro Município",10,5,4,null,Padrao.GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO,Padrao.GRUPO_K_ALIQUOTA_OUTRO_MUNICIPIO_NAO_APLICA);
		Campo aliquotaSNIP = new Campo("aliquotaSnIp","Alíquota do Simples Nacional / Isenção Parcial",10,5,4,null,Padrao.GRUPO_K_ALIQUOTA_SNIP,Padrao.GRUPO_K_ALIQUOTA_SNIP_NAO_APLICA);
		/**
		 * Money with 2 decimals.
		 */
		Campo valorDeducaoBaseInss = new Campo("valorDeducaoBaseInss","Valor de Dedução do valor Base de Cálculo do INSS",2,12,2,null,Padrao.GRUPO_K_VALOR_DEDUCAO_BASE_INSS,Padrao.GRUPO_K_VALOR_DEDUCAO_BASE_INSS_NAO_APLICA);

		public GrupoK() {
			super();
			nomeGrupo = "K";
			ordemCampos = new Campo[]{valorServicos, valorDeducoes, valorPis, valorCofins, valorInss,
				valorIr, valorCsll, issRetido, valorIss, valorIssRetido, outrasRetencoes,
				baseCalculo, aliquota, valorLiquidoNFSe, descontoIncondicionado,
				descontoCondicionado, aliquotaPIS, aliquotaCOFINS, aliquotaINSS,
				aliquotaIR, aliquotaCSLL, justificativaDeducao, aliquotaOutroMunicipio,
				aliquotaSNIP, valorDeducaoBaseInss};

			padroes = Padrao.GRUPO_K_OBRIGATORIO;
		}
	}


	class GrupoKD extends Grupo{
		/**
		 * A maximum of 0 cuts any text to "", so this column is always written empty.
		 */
		Campo kd = new Campo("KD","Registro agrupador das Deduções da Nota",3,0,0,null,Padrao.GRUPO_KD_KD,Padrao.GRUPO_KD_KD_NAO_APLICA);

		public GrupoKD() {
			super();
			nomeGrupo = "KD";
			ordemCampos = new Campo[]{kd};

			padroes = Padrao.GRUPO_KD_OBRIGATORIO;
		}
	}

    
    class GrupoK1 extends Grupo
    {
        /**
         * Accepts only "Percentual" or "Valor", ignoring case, when mandatory.
         */
        Campo deducaoPor = new Campo ( "DeducaoPor", "Dedução Por", 3, 0, 20, null,
        				Padrao.GRUPO_K1_DEDUCAO_POR,
        				Padrao.GRUPO_K1_DEDUCAO_POR_NAO_APLICA )
        {
        	private String [] valoresValidos = { "Percentual", "Valor" };
            public boolean validarValor()
            {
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
        	// Accepts the two expense descriptions or an empty text, ignoring case, when
        	// mandatory.
        	private String [] valoresValidos = { "Despesas com Materiais", "Despesas com Sub-empreitada", "" };
            public boolean validarValor()
            {
                if ( !isObrigatorio() ) return true;
                for ( int i = 0; i < valoresValidos.length; i++ )
                    if ( getValor().toString().equalsIgnoreCase ( valoresValidos[i].toString() ) ) return true;
                return false;
            }
        };
        /**
         * CPF or CNPJ as plain text up to 14 characters; type 3, so ValidaDoc does not check it.
         */
        Campo cpfCnpjReferencia    = new Campo ( "CPFCNPJReferencia", "CPF ou CNPJ do Fornecedor ou Prestador do Serviço", 3, null, 14, null,
        				Padrao.GRUPO_K1_CPF_CNPJ_REFERENCIA,
        				Padrao.GRUPO_K1_CPF_CNPJ_REFERENCIA_NAO_APLICA );
        Campo numeroNFReferencia   = new Campo ( "NumeroNFReferencia", "Número da Nota Fiscal de Referência", 1, null, 10, null,
        				Padrao.GRUPO_K1_NUMERO_NF_REFERENCIA,
        				Padrao.GRUPO_K1_NUMERO_NF_REFERENCIA_NAO_APLICA );
        Campo valorTotalReferencia = new Campo ( "ValorTotalReferencia", "Valor total de Nota Fiscal de Referência", 2, 15, 2, null,
        				Padrao.GRUPO_K1_VALOR_TOTAL_REFERENCIA,
        				Padrao.GRUPO_K1_VALOR_TOTAL_REFERENCIA_NAO_APLICA );
        /**
         * Percentage at scale 2.
         */
        Campo percentualDeduzir    = new Campo ( "PercentualDeduzir", "Percentual a Deduzir", 10, 5, 2, null,
        				Padrao.GRUPO_K1_PERCENTUAL_DEDUZIR,
        				Padrao.GRUPO_K1_PERCENTUAL_DEDUZIR_NAO_APLICA );
        Campo valorDeduzir         = new Campo ( "ValorDeduzir", "Valor a ser Deduzido", 2, 15, 2, null,
        				Padrao.GRUPO_K1_VALOR_DEDUZIR,
        				Padrao.GRUPO_K1_VALOR_DEDUZIR_NAO_APLICA );
        public GrupoK1()
        {
            super();
            nomeGrupo  = "K1";
            ordemCampos = new Campo [] { deducaoPor, tipoDeducao, cpfCnpjReferencia, numeroNFReferencia, valorTotalReferencia, percentualDeduzir, valorDeduzir };
            padroes    = Padrao.GRUPO_K1_OBRIGATORIO;
        }
    }

    class GrupoKI extends Grupo
    {
        /**
         * Maximum 0: any value is cut to an empty text.
         */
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
        /**
         * Money type at scale 4, so a quantity of 1 becomes 1.0000.
         */
        Campo quantidade                   = new Campo ( "Quantidade", "Quantidade do serviço tomado", 2, 15, 4, null,
        				Padrao.GRUPO_K2_QUANTIDADE,
        				Padrao.GRUPO_K2_QUANTIDADE_NAO_APLICA );
        /**
         * Scale 4 for the unit value.
         */
        Campo valorUnitario                = new Campo ( "ValorUnitario", "Valor Unitário", 2, 16, 4, null,
        				Padrao.GRUPO_K2_VALOR_UNITARIO,
        				Padrao.GRUPO_K2_VALOR_UNITARIO_NAO_APLICA );
        Campo valorTotal                   = new Campo ( "ValorTotal", "Valor total do serviço", 2, 15, 4, null,
        				Padrao.GRUPO_K2_VALOR_TOTAL,
        				Padrao.GRUPO_K2_VALOR_TOTAL_NAO_APLICA );
        /**
         * Code of 1 to 3 characters checked against Tributavel for padrao.
         */
        Campo tributavel                   = new Campo ( "Tributavel", "Tributável", 3, 1, 3, null,
        				Padrao.GRUPO_K2_TRIBUTAVEL,
        				Padrao.GRUPO_K2_TRIBUTAVEL_NAO_APLICA )
        {
            public boolean validarValor()
            {
                if ( !isObrigatorio() ) return true;
                for ( int i = 0; i < Tributavel.values().length; i++ )
                {
                    Tributavel tri = Tributavel.values()[i];
                    if ( getValor().toString().equalsIgnoreCase ( tri.codigo ) )
                    {
                        for ( int j = 0; j < tri.padroes.length; j++ )
                            if ( tri.padroes[j] == IntegracaoG2KA.this.padrao ) return true; 
                        return false;
                    }
                }
                return false;
            }
        };
        /**
         * No mandatory list, so this column is never required.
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
        /**
         * Integer of up to 9 digits, filled through getNumero.
         */
        Campo codigoItemListaServico       = new Campo ( "CodigoItemListaServico", "Código do subitem da lista de serviço", 1, null, 9, null,
        				Padrao.GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO,
        				Padrao.GRUPO_K2_CODIGO_ITEM_LISTA_SERVICO_NAO_APLICA );
        /**
         * Percentage at scale 2, so 2.5% becomes 0.02 or 0.03 depending on ROUND.
         */
        Campo aliquotaItemListaServico     = new Campo ( "AliquotaItemListaServico", "Alíquota que irá incidir sobre a base de cálculo", 10, 15, 2, null,
        				Padrao.GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO,
        				Padrao.GRUPO_K2_ALIQUOTA_ITEM_LISTA_SERVICO_NAO_APLICA );
        Campo unidadeItemServico           = new Campo ( "UnidadeItemServico", "Unidade do Item de Serviço", 3, 2, 5, null,
        				Padrao.GRUPO_K2_UNIDADE_ITEM_SERVICO,
        				Padrao.GRUPO_K2_UNIDADE_ITEM_SERVICO_NAO_APLICA );
        Campo codigoUnidadeItemServico     = new Campo ( "CodigoUnidadeItemServico", "Código da Unidade do Item de Serviço", 1, null, 9, null,
        				Padrao.GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO,
        				Padrao.GRUPO_K2_CODIGO_UNIDADE_ITEM_SERVICO_NAO_APLICA );
        Campo baseCalculo                  = new Campo ( "BaseCalculo", "Base de cálculo do Serviço", 2, 10, 2, null,
        				Padrao.GRUPO_K2_BASE_CALCULO,
        				Padrao.GRUPO_K2_BASE_CALCULO_NAO_APLICA );
        Campo valorIss                     = new Campo ( "valorIss", "Valor de ISS do Serviço", 2, 10, 2, null,
        				Padrao.GRUPO_K2_VALOR_ISS,
        				Padrao.GRUPO_K2_VALOR_ISS_NAO_APLICA );
        Campo justificativaDeducao         = new Campo ( "JustificativaDeducao", "Justificativa do valor da dedução", 3, 0, 1000, null,
        				null,
        				Padrao.GRUPO_K2_JUSTIFICATIVA_DEDUCAO_NAO_APLICA );
        Campo codigoTributacaoMunicipio    = new Campo ( "CodigoTributacaoMunicipio", "Código de Tributação", 3, 0, 20, null,
        				Padrao.GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO,
        				Padrao.GRUPO_K2_CODIGO_TRIBUTACAO_MUNICIPIO_NAO_APLICA );
        /**
         * Integer CNAE, unlike group J's text CNAE.
         */
        Campo codigoCNAE                   = new Campo ( "CodigoCNAE", "Código CNAE", 1, null, 7, null,
        				Padrao.GRUPO_K2_CODIGO_CNAE,
        				Padrao.GRUPO_K2_CODIGO_CNAE_NAO_APLICA );
        public GrupoK2()
        {
            super();
            nomeGrupo  = "K2";
            ordemCampos = new Campo [] { descricaoServico, quantidade, valorUnitario, valorTotal, tributavel, valorDeduzir,
                valorISSRetido, codigoMunicipioPrestacao, codigoItemListaServico, aliquotaItemListaServico, unidadeItemServico,
                codigoUnidadeItemServico, baseCalculo, valorIss, justificativaDeducao, codigoTributacaoMunicipio, codigoCNAE };
            padroes    = Padrao.GRUPO_K2_OBRIGATORIO;
        }
    }

    class GrupoL extends Grupo
    {
        /**
         * CNPJ checked with ValidaDoc when non-empty.
         */
        Campo cnpj                         = new Campo ( "Cnpj", "CNPJ do Prestador", 7, null, 14, null,
        				Padrao.GRUPO_L_CNPJ,
        				Padrao.GRUPO_L_CNPJ_NAO_APLICA );
        Campo inscricaoMunicipal           = new Campo ( "InscricaoMunicipal", "Inscrição Municipal do Prestador", 3, null, 15, null,
        				Padrao.GRUPO_L_INSCRICAO_MUNICIPAL,
        				Padrao.GRUPO_L_INSCRICAO_MUNICIPAL_NAO_APLICA );
        /**
         * Two-digit integer; escreveGrupoL always writes 99.
         */
        Campo seriePrestacao               = new Campo ( "SeriePrestacao", "Série de Prestação", 1, null, 2, null,
        				Padrao.GRUPO_L_SERIE_PRESTACAO,
        				Padrao.GRUPO_L_SERIE_PRESTACAO_NAO_APLICA );
        /**
         * When mandatory, a company name shorter than 60 characters is reported; longer than 120
         * is cut.
         */
        Campo razaoSocialPrestador         = new Campo ( "RazaoSocialPrestador", "Razão Social do Prestador", 3, 60, 120, null,
        				Padrao.GRUPO_L_RAZAO_SOCIAL_PRESTADOR,
        				Padrao.GRUPO_L_RAZAO_SOCIAL_PRESTADOR_NAO_APLICA );
        Campo dddPrestador                 = new Campo ( "DDDPrestador", "DDD do Telefone do Prestador", 1, null, 3, null,
        				Padrao.GRUPO_L_DDD_PRESTADOR,
        				Padrao.GRUPO_L_DDD_PRESTADOR_NAO_APLICA );
        /**
         * Text cut to 8 characters.
         */
        Campo telefonePrestador            = new Campo ( "TelefonePrestador", "Telefone do Prestador", 3, null, 8, null,
        				Padrao.GRUPO_L_TELEFONE_PRESTADOR,
        				Padrao.GRUPO_L_TELEFONE_PRESTADOR_NAO_APLICA );
        Campo dataAdesaoSN                 = new Campo ( "DataAdesaoSN", "Data de Adesão ao Simples Nacional", 4, null, null, null,
        				Padrao.GRUPO_L_DATA_ADESAO_SN,
        				Padrao.GRUPO_L_DATA_ADESAO_SN_NAO_APLICA );
        /**
         * Type 15 has no case in validarValor, so the e-mail is only cut to 80 characters.
         */
        Campo email                        = new Campo ( "Email", "E-mail do Prestador", 15, 0, 80, null,
        				Padrao.GRUPO_L_EMAIL,
        				Padrao.GRUPO_L_EMAIL_NAO_APLICA );
        Campo nomeFantasia                 = new Campo ( "NomeFantasia", "Nome Fantasia do Prestador", 3, null, 60, null,
        				Padrao.GRUPO_L_NOME_FANTASIA,
        				Padrao.GRUPO_L_NOME_FANTAISA_NAO_APLICA );
        Campo aEDF                         = new Campo ( "AEDF", "Autorização Emissão Documento Fiscal", 3, null, 6, null,
        				Padrao.GRUPO_L_AEDF,
        				Padrao.GRUPO_L_AEDF_NAO_APLICA );
        /**
         * When mandatory, the state registration needs at least 8 characters.
         */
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
        /**
         * Text up to 10 characters; receives "S/N".
         */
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
        /**
         * When mandatory, needs at least 3 characters; escreveGrupoL1 leaves it null.
         */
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
        /**
         * CPF, checked with ValidaDoc when non-empty.
         */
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
        /**
         * Accepts the SituacaoEspecialTomador codes 0 to 5 when mandatory.
         */
        Campo situacaoEspecialTomador      = new Campo ( "SituacaoEspecialTomador", "Situação Especial do Tomador", 1, null, 1, null,
        				Padrao.GRUPO_M_SITUACAO_ESPECIAL_TOMADOR,
        				Padrao.GRUPO_M_SITUACAO_ESPECIAL_TOMADOR_NAO_APLICA )
        {
            public boolean validarValor()
            {
                if ( !isObrigatorio() ) return true;
                for ( int i = 0; i < SituacaoEspecialTomador.values().length; i++ )
                    if ( SituacaoEspecialTomador.values()[i].codigo == Integer.parseInt ( getValor().toString() ) ) return true;
                return false;
            }
        };
        /**
         * Boolean written "1" or "2".
         */
        Campo tomadorEstrangeiro           = new Campo ( "TomadorEstrangeiro", "Tomador Estrangeiro", 100, null, 1, null,
        				Padrao.GRUPO_M_TOMADOR_ESTRANGEIRO,
        				Padrao.GRUPO_M_TOMADOR_ESTRANGEIRO_NAO_APLICA );
        Campo tomadorNaoIdentificado       = new Campo ( "TomadorNaoIdentificado", "Tomador Não Identificado", 100, null, 1, null,
        				Padrao.GRUPO_M_TOMADOR_NAO_IDENTIFICADO,
        				Padrao.GRUPO_M_TOMADOR_NAO_IDENTIFICADO_NAO_APLICA );
        public GrupoM()
        {
            super();
            // Clears the mandatory list of the document this tomador does not use, so for a
            // natural person the CNPJ, and otherwise the CPF, can never be required; only this
            // instance's Campo changes.
            if ( IntegracaoG2KA.this.isPessoaFisica ) cnpj.obrigatorio = null;
            else                                      cpf.obrigatorio  = null;
            nomeGrupo      = "M";
            ordemCampos    = new Campo [] { cpf, cnpj, inscricaoMunicipal, razaoSocial, nomeFantasia,
                inscricaoEstadual, inscricaoMunicipalSubstituto, situacaoEspecialTomador, tomadorEstrangeiro,
                tomadorNaoIdentificado };
            padroes        = Padrao.GRUPO_M_OBRIGATORIO;            
        }
    }

    class GrupoN extends Grupo
    {
        Campo logradouro                   = new Campo ( "LogradouroTomador", "Logradouro do Tomador", 3, 0, 125, null,
        				Padrao.GRUPO_N_LOGRADOURO_TOMADOR,
        				Padrao.GRUPO_N_LOGRADOURO_TOMADOR_NAO_APLICA );
        Campo numero                       = new Campo ( "Numero", "Número do Endereço do Tomador", 3, 0, 10, null,
        				Padrao.GRUPO_N_NUMERO,
        				Padrao.GRUPO_N_NUMERO_NAO_APLICA );
        Campo complemento                  = new Campo ( "Complemento", "Complemento do Endereço do Tomador", 3, 0, 60, null,
        				Padrao.GRUPO_N_COMPLEMENTO,
        				Padrao.GRUPO_N_COMPLEMENTO_NAO_APLICA );
        Campo bairro                       = new Campo ( "Bairro", "Bairro do Tomador", 3, 0, 60, null,
        				Padrao.GRUPO_N_BAIRRO,
        				Padrao.GRUPO_N_BAIRRO_NAO_APLICA );
        Campo codigoMunicipio              = new Campo ( "CodigoMunicipio", "Código do Município do Tomador (IBGE)", 1, null, 7, null,
        				Padrao.GRUPO_N_CODIGO_MUNICIPIO,
        				Padrao.GRUPO_N_CODIGO_MUNICIPIO_NAO_APLICA );
        Campo uf                           = new Campo ( "Uf", "Sigla da Unidade Federativa do Tomador", 3, null, 2, null,
        				Padrao.GRUPO_N_UF,
        				Padrao.GRUPO_N_UF_NAO_APLICA );
        /**
         * CEP checked as 5 digits, hyphen, 3 digits.
         */
        Campo cep                          = new Campo ( "CepTomador", "Número do Cep do Tomador", 9, null, 8, null,
        				Padrao.GRUPO_N_CEP_TOMADOR,
        				Padrao.GRUPO_N_CEP_TOMADOR_NAO_APLICA );
        /**
         * Tomador street type, text up to 10 characters.
         */
        Campo tipoLogradouro               = new Campo ( "TipoLogradouroTomador", "Tipo de Logradouro do Tomador", 3, 0, 10, null,
        				Padrao.GRUPO_N_TIPO_LOGRADOURO_TOMADOR,
        				Padrao.GRUPO_N_TIPO_LOGRADOURO_TOMADOR_NAO_APLICA );
        Campo tipoBairro                   = new Campo ( "TipoBairroTomador", "Tipo de Bairro do Tomador", 3, 0, 10, null,
        				Padrao.GRUPO_N_TIPO_BAIRRO_TOMADOR,
        				Padrao.GRUPO_N_TIPO_BAIRRO_TOMADOR_NAO_APLICA );
        Campo cidadeDescricao              = new Campo ( "CidadeTomadorDescricao", "Nome do Município do Tomador", 3, 0, 50, null,
        				Padrao.GRUPO_N_CIDADE_TOMADOR_DESCRICAO,
        				Padrao.GRUPO_N_CIDADE_TOMADOR_DESCRICAO_NAO_APLICA );
        Campo pontoReferencia              = new Campo ( "PontoReferencia", "Ponto de Referência do Endereço do Tomador", 3, 0, 100, null,
        				Padrao.GRUPO_N_PONTO_DE_REFERENCIA,
        				Padrao.GRUPO_N_PONTO_DE_REFERENCIA_NAO_APLICA );
        Campo pais                         = new Campo ( "Pais", "País do Tomador", 3, 0, 60, null,
        				Padrao.GRUPO_N_PAIS,
        				Padrao.GRUPO_N_PAIS_NAO_APLICA );
        Campo codigoPais                   = new Campo ( "CodigoPais", "Código do País do Tomador conforme tabela BACEN", 3, null, 4, null,
        				Padrao.GRUPO_N_CODIGO_PAIS,
        				Padrao.GRUPO_N_CODIGO_PAIS_NAO_APLICA );
        Campo siglaPais                    = new Campo ( "SiglaPais", "Sigla do País do Tomador", 3, null, 2, null,
        				Padrao.GRUPO_N_SIGLA_PAIS,
        				Padrao.GRUPO_N_SIGLA_PAIS_NAO_APLICA );
        public GrupoN()
        {
            super();
            nomeGrupo  = "N";
            ordemCampos = new Campo [] { logradouro, numero, complemento, bairro, codigoMunicipio, uf, cep, tipoLogradouro,
                tipoBairro, cidadeDescricao, pontoReferencia, pais, codigoPais, siglaPais };
            padroes    = Padrao.GRUPO_N_OBRIGATORIO;
        }
    }

    /**
     * Tomador contact columns written by escreveGrupoO.
     */
    class GrupoO extends Grupo
    {
        /**
         * Type 101 has no case in validarValor, so the phone only has to be a String and is cut to
         * 8 characters.
         */
        Campo telefone                     = new Campo ( "Telefone", "Telefone do Tomador", 101, null, 8, null,
        				Padrao.GRUPO_O_TELEFONE,
        				Padrao.GRUPO_O_TELEFONE_NAO_APLICA );
        Campo email                        = new Campo ( "Email", "E-mail do Tomador", 15, 0, 80, null,
        				Padrao.GRUPO_O_EMAIL,
        				Padrao.GRUPO_O_EMAIL_NAO_APLICA );
        /**
         * Integer DDD of up to 3 digits.
         */
        Campo dddTomador                   = new Campo ( "DDDTomador", "DDD do Telefone do Tomador", 1, null, 3, null,
        				Padrao.GRUPO_O_DDD_TOMADOR,
        				Padrao.GRUPO_O_DDD_TOMADOR_NAO_APLICA );
        Campo dddTelefoneComercial         = new Campo ( "DDDTelefoneComercial", "DDD do Telefone Comercial do Tomador", 1, null, 3, null,
        				Padrao.GRUPO_O_DDD_TELEFONE_COMERCIAL,
        				Padrao.GRUPO_O_DDD_TELEFONE_COMERCIAL_NAO_APLICA );
        Campo telefoneComercial            = new Campo ( "TelefoneComercial", "Telefone Comercial do Tomador", 101, null, 8, null,
        				Padrao.GRUPO_O_TELEFONE_COMERCIAL,
        				Padrao.GRUPO_O_TELEFONE_COMERCIAL_NAO_APLICA );
        Campo dddFax                       = new Campo ( "DDDFax", "DDD do Fax do Tomador", 1, null, 3, null,
        				Padrao.GRUPO_O_DDD_FAX,
        				Padrao.GRUPO_O_DDD_FAX_NAO_APLICA );
        Campo telefoneFax                  = new Campo ( "TelefoneFax", "Fax do Tomador", 101, null, 8, null,
        				Padrao.GRUPO_O_TELEFONE_FAX,
        				Padrao.GRUPO_O_TELEFONE_FAX_NAO_APLICA );
        public GrupoO()
        {
            super();
            nomeGrupo  = "O";
            ordemCampos = new Campo [] { telefone, email, dddTomador, dddTelefoneComercial, telefoneComercial, dddFax, telefoneFax };
            padroes    = Padrao.GRUPO_O_OBRIGATORIO;
        }
    }
}
