package evtevex.laboratorio.util.parsers.matrix;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposRelacionamentoHPardiniUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Rotina de importação de resultados do Lab. Maricondi
 *
 */
public class ImportacaoResultadoMaricondi extends AbstractImportadorResultadoLabExterno {

    // Tags do XML
    public static final String TAG_COD_LAB = "CodLab";
    public static final String TAG_COD_LOTE_LAB = "CodLoteLab";
    public static final String TAG_PROTOCOLO = "Protocolo";
    public static final String TAG_ID = "ID";
    public static final String TAG_CONSULTA = "Consulta";
    public static final String TAG_SOLICITA_RESULTADO = "SolicitaResultado";
    public static final String TAG_SOLICITA_LOTE = "SolicitaLote";
    public static final String TAG_OPERACAO = "Operacao";
    public static final String TAG_ACAO = "Acao";
    public static final String TAG_DATA_INICIAL = "DataInicial";
    public static final String TAG_HORA_INICIAL = "HoraInicial";
    public static final String TAG_DATA_FINAL = "DataFinal";
    public static final String TAG_HORA_FINAL = "HoraFinal";
    public static final String TAG_GRAFICO = "Grafico";
    public static final String TAG_UNIDADE_VALOR = "UnidadeNoValor";
    public static final String TAG_DADOS_CONSTANTES = "DadosConstantes";
    
    /**
     * The descricao of each constant is the text written to the printed report.
     */
    enum Situacao {
        
        LANCADO("Lançado"),
        CONFERIDO("Conferido"),
        LANCADO_PARCIALMENTE("Lançado Parcialmente"),
        SEM_COD_EXM_LAB("XML sem campo CodExmLab"),
        NAO_LOCALIZADO("Não Localizado"),
        JA_LANCADO("Já lançado"),
        VERSAO_INCOMPATIVEL("Versão incompatível"),
        CONDICAO_INSATISFEITA("Condição insatisfeita"),
        VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"),        
        SEM_MATERIAL("Sem material"),
        SEM_RELACIONAMENTO("Sem relacionamento");
        
        
        String descricao;
        
        Situacao(String descricao) {
            this.descricao = descricao;
        }
    }

    private JButton buttonImportarWebService = ComponenteFactory.novoJButton("Importar Webservice", 'W', this);
    /**
     * Holds the last lookup SQL so error messages can show it. It is static, so it is shared by
     * every instance.
     */
    private static String ULTIMO_SQL = "";
    private static final String FORMATO = "formato";
    private static final String FORMATACAO = "formatacao";
    private static final String CODIGO_LAYOUT = "codigo-layout";
    private static final String CABECALHO = "cabecalho";
    private static final String FORMATO_TEXTO = "formatotexto";
    /**
     * Formato de data usados para trocar do padrão do Maricondi para do Evtevex
     */
    private static final SimpleDateFormat dataMaricondi = new SimpleDateFormat("yyyy-MM-dd"), dataUsuario = new SimpleDateFormat("dd/MM/yyyy");
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    private boolean conferirAutomatico = false;
    private String codigoUsuarioConferenciaAutomatica = null;
    private LaboratorioExterno labExterno = null;
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);

    /**
     * Loads the lab and its conference settings for the default branch. When the query fails or
     * finds no row, automatic conference stays off.
     */
    public ImportacaoResultadoMaricondi(int codigoLabExterno) {
        super("Importação de resultados",
                "Importação de resultados do Lab. Maricondi a partir de arquivo XML",
                codigoLabExterno,
                Protocolo.Maricondi,
                new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        
        // Configura o botão de imprimir do relatório
        getPanelAdicional().add(this.buttonImprimir);
        
        this.labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
        
        Statement st = Conexao.getStatement();
        // A null conference flag is read as false.
        StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and lae_codigo = ").append(codigoLabExterno);

        try {
            ResultSet rs = Conexao.executeQuery(st, buf);

            if (rs.next()) {
                // The conference user is kept only when it is neither null nor empty. Otherwise
                // automatic conference never applies.
                this.conferirAutomatico = rs.getBoolean("lae_conferirautomatico");                
                
                // Verifica configuração de conferencia automatica
                this.codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(rs.getString("usr_codconferir"))
                                                       && !Funcoes.textoVazio(rs.getString("usr_codconferir"))
                                                        ? rs.getString("usr_codconferir")
                                                        : null;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoMaricondi (122)");
        } finally {
            Conexao.fecharStatement(st);
        }
    }
    
    /**
     * Retorna o código de permissão do usuário para a rotina
     *
     * @return o código de permissão do usuário para a rotina
     */
    public static long getModuloAcesso() {
        return 904000201L;
    }

    @Override
    protected void importarResultado() {

        // The import is refused before any file is chosen when the branch does not allow
        // conferring or generating the PDF.
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
            return;
        }

        try {
            // Cria o objeto para buscar os arquivos
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();

            // Configura o fileFilter
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Maricondi (*.xml)", "xml"));

            // Verifica se o usuário selecionou algum arquivo
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // A null result means the file could not be analysed, and the import ends without a
            // message.
            ElementoHPardini res = ParserResultadoHPardini.analisarXMLHPardini(chooser.getSelectedFile());
            StringBuilder informacoes = new StringBuilder();

            if (res == null) {
                return;
            }

            // Verifica se é um Resultado válido
            if (res.getNome().equals("Resultados")) {

                // Se tiver ControleDeLote
                if (res.contemFilho("ControleDeLote")) {
                    // Emissor, DataEmissao and HoraEmissao are read without presence checks.
                    // Periodo and each of its four children are optional.
                    ElementoHPardini aux = res.getFilho("ControleDeLote");

                    // Adiciona as informações do controle de lote ao texto de informações
                    informacoes.append("Controle de Lote \n");
                    informacoes.append("  Emissor: ").append(aux.getFilho("Emissor").getValor()).append(" \n");
                    informacoes.append("  Data Emissão: ").append(formataData(aux.getFilho("DataEmissao").getValor())).append(" \n");
                    informacoes.append("  Hora Emissão:   ").append(aux.getFilho("HoraEmissao").getValor()).append(" \n");

                    // Se tiver Periodo
                    aux = aux.getFilho("Periodo");
                    if (aux != null) {

                        informacoes.append("Período \n");
                        if (aux.getFilho("DataInicial") != null) {
                            informacoes.append("  Data Inicial: ").append(formataData(aux.getFilho("DataInicial").getValor())).append(" \n");
                        }

                        if (aux.getFilho("HoraInicial") != null) {
                            informacoes.append("  Hora Inicial:   ").append(aux.getFilho("HoraInicial").getValor()).append(" \n");
                        }

                        if (aux.getFilho("DataFinal") != null) {
                            informacoes.append("  Data Final:   ").append(formataData(aux.getFilho("DataFinal").getValor())).append(" \n");
                        }

                        if (aux.getFilho("HoraFinal") != null) {
                            informacoes.append("  Hora Final:     ").append(aux.getFilho("HoraFinal").getValor()).append(" \n");
                        }

                    }

                    this.setTextoInformacoes(informacoes.toString());

                }
                // Pedidos are imported even when ControleDeLote is absent. That block only fills
                // the information text.
                importarResultados(res.getFilhos("Pedido"));
            } else // Se não for um Resultado, mostra mensagem de erro ao ussuário
            {
                this.setTextoInformacoes("O arquivo \"" + chooser.getSelectedFile().getPath() + "\" não é um XML de resultado válido");
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL, e.getStackTrace(), "ImportacaoResultadoMaricondi: 35");
        }

    }

    /**
     * Método usado para realizar a conferência e importação dos resultados
     *
     * @param pedidos é a lista de pedidos de resultados
     */
    private void importarResultados(List<ElementoHPardini> pedidos) {

        // Cria os objetos para trabalhar com o sql
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();


        // Se o obejto Statement estiver instanciado corretamente
        if (st != null) {
            try {

                // Zera o contador da barra de progresso a configura o número limite para o número de exames lidos
                progress.setValue(0);
                // The progress bar counts pedidos, not exams.
                progress.setMaximum(pedidos.size());

                progress.setVisible(true);

                // Varre a lista de pedidos verificando se os dados estão corretos
                for (ElementoHPardini pedido : pedidos) {

                    // Incrementa o valor da barra de progresso
                    progress.setValue(progress.getValue() + 1);

                    // Perpassa os super exames identificando o mais adequado para importar o resultado
                    for (ElementoHPardini superExame : pedido.getFilhos("SuperExame")) {

                        // Verifica se o pedido possui um codigo de lancamento vazio
                        if (pedido.getFilho("CodPedLab") != null && !Funcoes.textoVazio(pedido.getFilho("CodPedLab").getValor())) {
                            // The pedido code must be exactly the branch digits plus the
                            // requisition digits long. For example, with 2 branch digits and 8
                            // requisition digits, only 10-character codes pass.
                            int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();

                            // Verifica se o código do pedido possui tamanho compatível
                            if (pedido.getFilho("CodPedLab").getValor().length() == tamTubo) {

                                // Verifica se o código do pedido é númerico
                                if (Funcoes.isNumeric(pedido.getFilho("CodPedLab").getValor()) && !pedido.getFilho("CodPedLab").getValor().contains(".") && !pedido.getFilho("CodPedLab").getValor().contains(",")) {

                                    // Pega o código da filial através do tamanho da
                                    // Filial definido no parâmetros

                                    String fil_codigo = pedido.getFilho("CodPedLab").getValor().substring(0, ParametrosGerais.getDigitosTuboFilial());
                                    // The code is split by position. With 2 branch digits,
                                    // "0112345678" gives fil_codigo "01" and req_codigo
                                    // "12345678". Both halves are later put into SQL without
                                    // quotes, so they must stay purely numeric. The extra "." and
                                    // "," checks enforce this.
                                    String req_codigo = pedido.getFilho("CodPedLab").getValor().substring(ParametrosGerais.getDigitosTuboFilial());

                                    // se Houver multiguias de resultados                                       
                                    Integer[] multiguias = null;

                                    // Verifica se a configuração interna ou a externa está agrupando as multiguias
                                    boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, fil_codigo, req_codigo) ;
                                            
                                    // Verifica se deve procurar multiguias
                                    if (agruparMultiguias) {

                                        // Procura Multiguias relacionadas a requisicão
                                        multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
                                        
                                    } else {
                                        // Without grouping, only the requisition from the file is
                                        // processed. Integer.parseInt throws on a value beyond the
                                        // int range, and the outer catch then ends the whole
                                        // import.
                                        multiguias = new Integer[]{Integer.parseInt(req_codigo)};
                                    }


                                    // Se foram encontradas requisições
                                    if (null != multiguias && multiguias.length != -1) {                                            

                                        // Processa os códigos de exame
                                        LinkedList<Registro> listaRegistros = processarPaiFilhos(st, st2, pedido, superExame, fil_codigo, req_codigo, false);
                                        
                                        // Verifica se o exame em questão possui
                                        // Cadastro para relação                                            
                                        if (listaRegistros != null && !listaRegistros.isEmpty()) {
                                            
                                            // One SuperExame can yield several rows: one per
                                            // grouped requisition, plus a parent row when the exam
                                            // is split. Each row is processed on its own.
                                            for (Registro reg : listaRegistros) {                                                    

                                                // Verifica se o registro é válido
                                                if (reg != null) {

                                                    // Se o exame já foi lançado
                                                    if (exameJaLancado(reg)) {
                                                        this.adicionarAoModeloRelatorio(superExame, Situacao.JA_LANCADO, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                        continue;

                                                        // Se o exame ainda não foi coletado
                                                    } else if (!exameColetado(reg) && reg != null && !reg.getString("exr_situacao").equals("P")) {
                                                        this.adicionarAoModeloRelatorio(superExame, Situacao.SEM_MATERIAL, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                        continue;

                                                        // Se o exame não possui relacionamento
                                                    } else if (!exameRelacionado(reg)) {
                                                        adicionarAoModeloRelatorio(superExame, Situacao.SEM_RELACIONAMENTO, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                        this.setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Sem relacionamento",  false);
                                                        continue;
                                                    }

                                                    // examePai is non-null only for rows found through
                                                    // getExamesDesmembrados. Swapping in the parent code
                                                    // makes formatting, history and request data load
                                                    // for the exam that was actually requested.
                                                    if (reg.getValor("examePai") != null) {
                                                        reg.setValor("exa_codigo", reg.getString("examePai"));
                                                    }

                                                    // An exam already saved as partial ("P") reuses the
                                                    // format read with its row in
                                                    // localizarExameRequisicao. Any other exam has its
                                                    // format looked up again.
                                                    boolean salvoParcial = reg.getString("exr_situacao").equals("P");
                                                    Registro formatacao = salvoParcial ? (Registro) reg.getValor("formatacao") : localizarFormatacao(reg);
                                                    StringBuilder resultadoAtual = new StringBuilder();
                                                    Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);
                                                    //Encadeamento e origem do Resultado - inicio                            
                                                    dados.putAll(CamposRelacionamentoHPardiniUtil.getMapCampoValor(superExame, resultadoAtual, reg));
                                                    //Encadeamento e origem do Resultado - fim

                                                    Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
                                                    Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));

                                                    // When no history entries are keyed by exam code,
                                                    // histories are reloaded with a null exam code for
                                                    // the same branch.
                                                    if (!historicos.isEmpty()) {
                                                        if (historicos.get("historicoporcodigo").isEmpty()) {
                                                            historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
                                                        }
                                                    }

                                                    dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));

                                                    // The ordering argument is 0 when the parameter is
                                                    // "C" and 1 for any other value.
                                                    Resultado res = new Resultado(null, formatacao.getString(FORMATO), dados, null, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, resultadoAtual.toString());
                                                    res.atualizarComponentes();

                                                    // Se a condição não for satisfeita emite um erro específico
                                                    if (!res.verificarCondicao()) {
                                                        this.adicionarAoModeloRelatorio(superExame, Situacao.CONDICAO_INSATISFEITA, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                        this.setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
                                                        continue;
                                                    }

                                                    // Verifica se a versão é compatível com o arquivo
                                                    if (!mesmaVersao(formatacao.getString(FORMATO), superExame)) {
                                                        if (!mesmaVersaoEstrutura(formatacao.getString(FORMATO), superExame)) {
                                                            adicionarAoModeloRelatorio(superExame, Situacao.VERSAO_INCOMPATIVEL, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                            this.setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Versão incorreta (Versão e estrutura incorreta)", false);
                                                            continue;
                                                        } else {
                                                            // This row never reaches the printed report, because
                                                            // adicionarAoModeloRelatorio drops
                                                            // VERSAO_INCOMPATIVEL entries. Only the information
                                                            // text tells the user.
                                                            adicionarAoModeloRelatorio(superExame, Situacao.VERSAO_INCOMPATIVEL, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                            this.setTextoInformacoes("\nNão foi possível: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Relacionamento do exame em desacordo com a versão atual, é necessário importar o layout novamente", false);
                                                        }
                                                    }

                                                    // Verifica se o resultado necessita ser parcial
                                                    boolean completo = true;

                                                    // Only exams flagged exa_salvaparcial can end up
                                                    // partial. Every other result is treated as complete
                                                    // and saved as "L".
                                                    if (reg.getBoolean("exa_salvaparcial")) {
                                                        completo = res.resultadoCompleto(true);
                                                    }

                                                    String novaSituacao = completo ? "L" : "P";
                                                    String resultado = completo ? res.getResultado() : res.getResultadoParcial();

                                                    // Verifica a situação do exame na tabela examerequisicao
                                                    // obter dados importantes para exportação para web e atualização
                                                    // de lotes importados no módulo de apoio diagnóstico
                                                    Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

                                                    /*
                                                     * Verifica se é pra realizar a conferência automática
                                                     */
                                                    boolean marcarConferido = false;
                                                    // Automatic conference needs three things: the lab
                                                    // flag, a configured user and a complete result. A
                                                    // partial result is never marked conferido.
                                                    if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo) {

                                                        // Realiza validação
                                                        int verificacao = res.verificarValidacao();
                                                        // verificarValidacao returning 1 marks the result as
                                                        // conferido. Returning 2 leaves it unconferred
                                                        // without a message. Any other value is reported as
                                                        // VALIDACAO_INSATISFEITA. In every case the result
                                                        // is still saved.
                                                        marcarConferido = verificacao == 1;
                                                        if (!marcarConferido && verificacao != 2) {
                                                            this.adicionarAoModeloRelatorio(superExame, Situacao.VALIDACAO_INSATISFEITA, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));
                                                            this.setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
                                                        }
                                                    }

                                                    // Verifica se a requisição está relacionada com o Id
                                                    if (!(this.existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), pedido.getFilho("CodPedApoio").getValor()))) {
                                                        // Relaciona a requisição com o Id
                                                        this.inserirDadosRequisicao(st, codigoLabExterno, pedido.getFilho("CodPedApoio").getValor(), reg.getString("fil_codigo"), reg.getInt("req_codigo"));
                                                    }

                                                    // Verifica se o exame possui campo para conferência bloqueada = true
                                                    boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;

                                                    // Verifica se o exame possui campo para resultado crítico em função de um resultado 
                                                    boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
                                                    
                                                   
                                                    // reg is passed twice because it serves both as the
                                                    // exam row and as the source of extra data.
                                                    salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

                                                    /*
                                                     * Exportar para Web, se necessário
                                                     */
                                                    if (exportarBaseWeb(reg)) {
                                                        // Web export runs only when the branch has a base
                                                        // type and is not stand-alone. The PDF is sent only
                                                        // when the branch is configured to generate one.
                                                        Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
                                                        exportarParaWeb(st, getCodigoBaseWeb(reg.getString("fil_codigo")), novaSituacao, reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
                                                        if (ExportaWeb.isGerarPdfResultado(st2, reg.getString("fil_codigo"))) {
                                                            ExportaWeb.enviarResultadoPDF(st2, reg.getString("fil_codigo"), reg.getString("req_codigo"), this.getCodigoBaseWeb(reg.getString("fil_codigo")));
                                                        } // Fim do if ((ExportaWeb.isGerarPdfResultado(st2, reg.getString("fil_codigo"))) {
                                                    }

                                                    // Coloca a relação no relátorio de exames importados
                                                    this.adicionarAoModeloRelatorio(superExame, completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE, reg.getString("req_codigo"), reg.getString("mco_codigo"), reg.getString("exa_codigo"));

                                                    // Incrementa o campo de referência se o mesmo
                                                    // Estiver configurado para atualizar a data de referência
                                                    // Do último resultado importado
                                                    if (completo) {

                                                        // Both values come from the same source: the
                                                        // material date when the parameter is set, otherwise
                                                        // the current moment.
                                                        java.util.Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new java.util.Date();
                                                        java.util.Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new java.util.Date();
                                                        // Control data is updated only for complete results.
                                                        // Partial saves leave it unchanged.
                                                        this.atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));

                                                    }

                                                    // Atualizar página de ordem de exame web
                                                    atualizarPaginaOrdemExameWeb(st, reg);
                                                    editarRequisicaoExportaFiliais(st2, reg);
                                                    atualizarSituacaoExameInterfaceamento(st, reg);
                                                    // Concatenating a Situacao prints its constant name,
                                                    // for example LANCADO_PARCIALMENTE, not its
                                                    // descricao.
                                                    this.setTextoInformacoes("\nResultado recebido para: "
                                                            + Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial())
                                                            + Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao())
                                                            + "|" + reg.getString("exa_codigo") + " - "
                                                            + (completo
                                                            ? (marcarConferido
                                                            ? Situacao.CONFERIDO
                                                            : Situacao.LANCADO)
                                                            : Situacao.LANCADO_PARCIALMENTE),
                                                            false);

                                                    continue;
                                                }
                                            }

                                        } else {// Se nenhum exame foi localizado para o super exame
                                            // Recebe o código do exame do evtevex vindo do laboratório
                                            String[] exameEvtevex = new String[2];

                                            // CodExmLab is "exam|material". Only the exam part is
                                            // shown here.
                                            exameEvtevex = superExame.contemFilho("CodExmLab") ? superExame.getFilho("CodExmLab").getValor().split("[|]") : exameEvtevex;
                                            // This is reached when no requested exam or split exam
                                            // matched the SuperExame in any of the requisitions.
                                            this.setTextoInformacoes("\n Exame não configurado: Filial: " + fil_codigo + " Requisição: " + req_codigo + " Exame: " + exameEvtevex[0],false);                                            
                                            // Pula para o próximo super exame
                                            }

                                    } else {
                                        // The requisition shown is branch and requisition digits
                                        // joined without a separator.
                                        this.setTextoInformacoes("\nRequisição não encontrada: " + fil_codigo + req_codigo, false);
                                    }
                                } else {
                                    // O código passado não é numérico e portanto não foi gerado pelo Evtevex. Exibe uma mensagem para o usuário e pula para a próxima requisição.
                                    this.setTextoInformacoes("Requisição: " + pedido.getFilho("CodPedLab").getValor() + " não gerada pelo Evtevex ignorada na importação\n",false);
                                    // This break leaves the SuperExame loop, not the pedido loop.
                                    // A pedido whose code is not numeric is reported once, and
                                    // processing moves on to the next pedido.
                                    break;
                                }

                            } else {
                                // O código do pedido não tem o tamanho configurado para o tubo
                                this.setTextoInformacoes("\nCódigo da requisição recebida é incompativel com as configurações de tubo: " + pedido.getFilho("CodPedLab").getValor(), false);
                                // This break skips the remaining SuperExame entries of this
                                // pedido. The length check depends only on the pedido, so every
                                // entry would fail it the same way.
                                break;
                            }

                        } else {
                            // Variável temporária armazenando o código do pedido para exibição
                            String codigoPedidoApoio = pedido.getFilho("CodPedApoio").getValor();

                            // A requisição não foi encontrada. Exibe uma mensagem ao ussuário e pula para a próxima requisição.
                            this.setTextoInformacoes("\nNenhuma requisição encontrada para o codigo apoio: " + codigoPedidoApoio, false);
                            // The same rule applies to a pedido without CodPedLab. It is reported
                            // once using its CodPedApoio and skipped as a whole.
                            break;
                        }

                    }
                }
                // This second pass runs only after every result in the file has been saved. It
                // repeats the exam lookup with isLogEmailSMS set to true, so the SMS, e-mail, push
                // and WhatsApp logs are created here and never in the first pass. Pedidos rejected
                // in the first pass fail the same checks here and produce no logs.
                for(ElementoHPardini pedido: pedidos){
                    for (ElementoHPardini superExame : pedido.getFilhos("SuperExame")) {
                            // Verifica se o pedido possui um codigo de lancamento vazio
                            if (pedido.getFilho("CodPedLab") != null && !Funcoes.textoVazio(pedido.getFilho("CodPedLab").getValor())) {
                                int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();

                                // Verifica se o código do pedido possui tamanho compatível
                                if (pedido.getFilho("CodPedLab").getValor().length() == tamTubo) {

                                    // Verifica se o código do pedido é númerico
                                    if (Funcoes.isNumeric(pedido.getFilho("CodPedLab").getValor()) && !pedido.getFilho("CodPedLab").getValor().contains(".") && !pedido.getFilho("CodPedLab").getValor().contains(",")) {

                                        // Pega o código da filial através do tamanho da
                                        // Filial definido no parâmetros

                                        String fil_codigo = pedido.getFilho("CodPedLab").getValor().substring(0, ParametrosGerais.getDigitosTuboFilial());
                                        String req_codigo = pedido.getFilho("CodPedLab").getValor().substring(ParametrosGerais.getDigitosTuboFilial());
                                        // The returned list is discarded. This call is made only
                                        // for its notification side effects.
                                        processarPaiFilhos(st, st2, pedido, superExame, fil_codigo, req_codigo, true);
                                    }
                                }
                            }
                        
                    }
                    
                }
                
                // Both passes must finish before arquivaSQL runs. Any exception raised in either
                // pass skips it and goes to anulaSQL instead.
                Conexao.arquivaSQL();
                this.buttonImprimir.setEnabled(this.modeloRelatorio.getRowCount() > -1);
            } catch (Exception e) {
                try {
                    // A failure inside anulaSQL is swallowed, so the message shown is always the
                    // original exception.
                    Conexao.anulaSQL();
                } catch (Exception ex) {
                }
                ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL, e.getStackTrace(), "ImportacaoResultadoMaricondi: 114");
            } finally {
                Conexao.fecharStatement(st, st2, st3);
            }
        }

        progress.setVisible(false);


    }

    /**
     * Finds the requisition rows that a SuperExame result applies to. Each grouped requisition can
     * match directly by exam and material, through a split-exam parent, or both. Notification logs
     * are created only when isLogEmailSMS is true. Returns an empty list, never null, when nothing
     * matches or CodExmLab is malformed.
     */
    private LinkedList<Registro> processarPaiFilhos(Statement st, Statement st2, 
            ElementoHPardini pedido, ElementoHPardini exResultado, String fil_codigo, 
            String req_codigo, boolean isLogEmailSMS) throws Exception {
        
        LinkedList<Registro> retorno = new LinkedList<Registro>();
        
        Integer[] multiguias = null;
        // This grouping flag comes from the lab configuration. The caller combines the same global
        // parameter with a per-requisition lookup instead.
        boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias;

        if (agruparMultiguias) {

            // Procura Multiguias relacionadas a requisicão
            multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);

        } else {
            multiguias = new Integer[]{Integer.parseInt(req_codigo)};
        }
        
        // When CodExmLab is missing or empty, both parts stay null and are passed on as such to
        // the lookups.
        String[] exameEvtevex = new String[2];
        
        if (exResultado.contemFilho("CodExmLab") && !Funcoes.textoVazio(exResultado.getFilho("CodExmLab").getValor())) {
            // For example, "GLI|12" gives exam "GLI" and material "12". The material is put into
            // SQL unquoted, hence the numeric check below.
            exameEvtevex = exResultado.getFilho("CodExmLab").getValor().split("[|]");

            if (exameEvtevex.length < 2 || Funcoes.textoVazio(exameEvtevex[0]) || !Funcoes.isNumeric(exameEvtevex[1])) {
                // A code without a pipe, without an exam part or with a non-numeric material is
                // treated as having no match at all.
                return retorno;
            }
        }
        
        // Every grouped requisition is searched with the same exam and material from the file.
        for (Integer multiguia : multiguias) {
                String codigoEvtevex = StringUtil.preencheString(fil_codigo,
                        ParametrosGerais.getDigitosTuboFilial(), '0', 1)
                        + StringUtil.preencheString(multiguia.toString(),
                                ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);

                Registro exameSeparado = localizarExameRequisicao(fil_codigo,
                        multiguia.toString(), exameEvtevex[0], exameEvtevex[1]);
                
                // A direct match is added before the split-exam lookup, so the same requisition
                // can contribute two rows.
                if (exameSeparado != null) {
                    retorno.add(exameSeparado);

                    // cria SMS
                    if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                            && !SMSUtil.isBloquearSMSExamePronto(exameSeparado.getString("fil_codigo"),
                                    exameSeparado.getString("req_codigo"), Conexao.getStatement())) {
                        // All four channel logs share the same gate: this is the notification
                        // pass, automatic conference is on, a user is configured, and the channel
                        // is not blocked for the requisition.
                        SMSUtil.criaLogSmsComDadosRequisicao(
                                exameSeparado.getString("fil_codigo"),
                                exameSeparado.getString("req_codigo"), ExportaSMS.TipoSMS.RESULTADO,
                                st, st2, ParametrosGerais.getTipoIntegracao(),
                                ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.isOcultarApenasFaturamento(),
                                false,
                                ParametrosGerais.getConferencia());
                    }

                    // cria email
                    if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                            && !EmailUtil.isBloquearEmailExamePronto(exameSeparado.getString("fil_codigo"),
                                    exameSeparado.getString("req_codigo"), Conexao.getStatement())) {

                        EmailUtil.criaLogEmail(exameSeparado.getString("fil_codigo"),
                                exameSeparado.getString("req_codigo"), null,
                                EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(),
                                ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                DBUtil.buscaBaseWeb(st,
                                        exameSeparado.getString("fil_codigo")),
                                Variaveis.login,
                                DBUtil.buscaTipoBase(st, exameSeparado.getString("fil_codigo")));
                    }

                    // cria push
                    if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                            && !evtevex.laboratorio.util.PushUtil.isBloquearPushExamePronto(exameSeparado.getString("fil_codigo"),
                                    exameSeparado.getString("req_codigo"), Conexao.getStatement())) {

                        PushUtil.criaLogPushComDadosRequisicao(exameSeparado.getString("fil_codigo"),
                                exameSeparado.getString("req_codigo"), TipoPush.RESULTADO, st, st2,
                                ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                    }

                    // Cria registro de log de Whatsapp se configurado
                    if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                        && !WhatsAppUtil.isBloquearWhatsappExamePronto(exameSeparado.getString("fil_codigo"),
                        exameSeparado.getString("req_codigo"), Conexao.getStatement())) {

                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(exameSeparado.getString("fil_codigo"),
                               exameSeparado.getString("req_codigo"), TipoWhatsapp.RESULTADO,
                               st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(),
                               ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
                               DBUtil.buscaBaseWeb(st, exameSeparado.getString("fil_codigo")));
                    }
                }
                
                //Verifica se o exaCodigo existe no ExameDesmembrado
                // Se sim, procura o exameRequisicao usando o código do pai
                ExameDesmembrado pai= getExamesDesmembrados(fil_codigo, multiguia.toString(),
                 String.valueOf(this.codigoLabExterno), exameEvtevex[0], exameEvtevex[1]);
                
                // The file's exam code is looked up as the child of a split exam. When it is one,
                // the requested parent is located instead.
                if (pai != null) {
                    String codigoEvtevexTemp = exameEvtevex[0];
                    Registro reg = localizarExameRequisicao(fil_codigo, multiguia.toString(), pai.getCodigoExame(),
                            String.valueOf(pai.getCodigomaterial()));
                    
                    // Verifica se a localização do exame desmembrado retorna um resultado válido
                    if (reg != null) {
                        // Armazena o exaCodigo do exame pai que aparece na tela de relacionamento do evtevex
                        reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
                        // The row keeps the child's code and mapping XML for the relationship
                        // check, while examePai keeps the parent's code for the layout. The caller
                        // swaps exa_codigo to examePai before formatting.
                        reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
                        // Conserva o exaCodigo do pai, necessário para configuração do layout
                        reg.setValor("examePai", pai.getCodigoExame());
                        // Gera uma coluna no legistro com o exaCodigo usado para gravar no banco
                        reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                        
                        retorno.add(reg);
                        
                        // cria SMS
                        if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                                && !SMSUtil.isBloquearSMSExamePronto(reg.getString("fil_codigo"),
                                        reg.getString("req_codigo"), Conexao.getStatement())) {
                            
                            SMSUtil.criaLogSmsComDadosRequisicao(reg.getString("fil_codigo"),
                                    reg.getString("req_codigo"), ExportaSMS.TipoSMS.RESULTADO,
                                    st, st2, ParametrosGerais.getTipoIntegracao(),
                                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                    ParametrosGerais.isOcultarApenasFaturamento(),
                                    false,
                                    ParametrosGerais.getConferencia());
                        }

                        // cria email
                        if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                                && !EmailUtil.isBloquearEmailExamePronto(reg.getString("fil_codigo"),
                                        reg.getString("req_codigo"), Conexao.getStatement())) {
                            
                            EmailUtil.criaLogEmail(reg.getString("fil_codigo"),
                                    reg.getString("req_codigo"), null,
                                    EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(),
                                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                    DBUtil.buscaBaseWeb(st,
                                            reg.getString("fil_codigo")),
                                    Variaveis.login, DBUtil.buscaTipoBase(st, reg.getString("fil_codigo")));
                        }

                        // cria push
                        if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                                && !evtevex.laboratorio.util.PushUtil.isBloquearPushExamePronto(reg.getString("fil_codigo"),
                                        reg.getString("req_codigo"), Conexao.getStatement())) {
                            
                            PushUtil.criaLogPushComDadosRequisicao(reg.getString("fil_codigo"),
                                    reg.getString("req_codigo"), TipoPush.RESULTADO, st, st2,
                                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                    ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                        }

                        // Cria registro de log de Whatsapp se configurado
                        if (isLogEmailSMS && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)
                            && !WhatsAppUtil.isBloquearWhatsappExamePronto(reg.getString("fil_codigo"),
                            reg.getString("req_codigo"), Conexao.getStatement())) {

                            WhatsAppUtil.criaLogWhatsappComDadosRequisicao(reg.getString("fil_codigo"),
                                   reg.getString("req_codigo"), TipoWhatsapp.RESULTADO, st, st2,
                                   ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(),
                                   ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
                                   DBUtil.buscaBaseWeb(st, reg.getString("fil_codigo")));
                       }
                        
                    }
                }
                
            }
            
        return retorno;
        
    }

    /**
     * Retorna o sql usado para localizar um registro
     *
     * @param fil código da filial
     * @param req código da requisição
     * @param exa código do exame
     * @param mco código do material
     * @return o sql usado para localizar um registro
     */
    protected StringBuilder getSqlLocalizaExame(String fil, String req, String exa, String mco) {
        // Branch, requisition and material are appended unquoted, so callers must pass numeric
        // strings. The exam code is quoted with single quotes doubled, so "O'X" becomes 'O''X'.
        StringBuilder sql = new StringBuilder("select \n");
        sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo,  a.req_idade, a.req_anomes, \n");
        // When a lab-mapping row exists, its method takes precedence over the one stored on the
        // requested exam.
        sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, \n");
        sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
        // examePai is selected as null so the column always exists. It is filled only for split
        // exams.
        sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
        sql.append("  a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao \n");
        sql.append("from requisicao a \n");
        sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
        // The mapping is joined only when its lab XML is non-empty, so g columns are null for
        // exams with no usable mapping.
        sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
        sql.append("where \n");
        sql.append("  a.fil_codigo = ").append(fil).append(" and \n");
        sql.append("  a.req_codigo = ").append(req).append(" and \n");
        // Escapa aspas simples do código do exame vindo do arquivo
        sql.append("  b.exa_codigo = '").append(exa == null ? null : exa.replace("'", "''")).append("' and \n");
        sql.append("  b.mco_codigo = ").append(mco).append(" and \n");
        // Deleted requisitions and deleted exam requests never match.
        sql.append("  a.req_excluida = false and b.exr_excluido = false \n");

        return sql;
    }

    /**
     * Utilizado para localizar um registro do banco referente a um exame
     * requisitado conforme informações de uma string na base de dados
     *
     * @param filial é a string que representa o código da filial
     * @param requisicao é a string que representa o código da requisição
     * @param exame é a string que representa o código do exame
     * @param material é a string que representa o código do material
     * @throws SQLException sempre que houver algum erro relacionado ao SQL
     * @return Objeto do tipo registro com os dados do exame
     */
    private Registro localizarExameRequisicao(String filial, String requisicao,
            String exame, String material) throws SQLException {
        // Returns only the first matching row, or null when there is no statement or no match.
        Statement st = Conexao.getStatement();

        // verifica se o st é válido
        if (st != null) {
            // Pega as informações do exame relacionado à requisição
            StringBuilder sql = getSqlLocalizaExame(filial, requisicao, exame, material);            

            // Se houverem exames relacionados a requisição e o código de requisição
            // É maior do que zero
            ResultSet res = Conexao.executeQuery(st, ULTIMO_SQL = sql.toString());
            // ULTIMO_SQL is assigned before the query runs, so an error message shows the failing
            // statement.
            if (res.next()) {
                Registro reg = new Registro(res);

                reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(filial, res.getString("con_codigo"), res.getString("des_codigo")));
                reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(filial, reg.getString(CODIGO_LAYOUT)));
                // The formatting record holds the current stored result as the format, plus the
                // method. Partial saves reuse it directly.
                Registro formatacao = new Registro();
                formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
                formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                reg.setValor(FORMATACAO, formatacao);

                return reg;
            } else if (!Funcoes.textoVazio(exame) && !Funcoes.textoVazio(requisicao)) {
                // The not-found report row is added only when both exam and requisition are
                // non-empty. Its material is null.
                RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, requisicao, exame, null, Situacao.NAO_LOCALIZADO.descricao);
            }

        }
        return null;
    }

    /**
     * Informa se um exam está com o resultado lançado ou não
     *
     * @param reg é o registro do banco referente a um determinado exame
     * requisitado
     * @return uma true se o resultado do exame estiver lançado e false se não
     */
    private boolean exameJaLancado(Registro reg) {

        String sit = reg.getString("exr_situacao");

        // "P" is not in this set, so a partially saved exam is still importable.
        return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
    }

    private boolean exameColetado(Registro reg) {
        // Only an empty situation counts as collected.
        return reg != null && Funcoes.textoVazio(reg.getString("exr_situacao"));
    }

    /**
     * Usado para formatar uma string de data usando um formato de formarto de
     * data específico
     *
     * @param data é a string que represente a data original
     * @throws ParseException sempre que houver algum error relacionado ao parse
     * de dados
     * @return uma string com a data no formato de data do usuário
     */
    private String formataData(String data) throws ParseException {
        // Converts from yyyy-MM-dd to dd/MM/yyyy. Both formatters are static and shared, and
        // SimpleDateFormat is not thread-safe, so this must stay on a single thread.
        return dataUsuario.format(dataMaricondi.parse(data));
    }

    /**
     * Atualiza a ordem do exame na página do exame quando exportando web
     *
     * @param st é o objeto que representa o statement
     * @param dados é o objeto que representa um conjunto de registros
     * @throws Exception sempre que houver algum error relacionado ao preenchimento
     * da página web
     */
    private void atualizarPaginaOrdemExameWeb(Statement st, Registro dados) throws Exception {
        ExportaWeb.atualizaPaginaOrdemExameWeb(st, dados.getString("fil_codigo"), dados.getString("req_codigo"), Variaveis.codigoBaseWeb);
    }

    /**
     * Edita a requisição na tabela exportarequisicao
     *
     * @param st é o statement que representa uma conxão à base de dados
     * @param reg é o registro com as informações do exame
     */
    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
        try {
            // Failures are shown to the user but do not stop the import of the remaining exams.
            ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoMaricondi (1506)");
        }
    }

    private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
        DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
    }

    /**
     * Método para comparar a versão atual de um exame no servidor e sua versão
     * no formato do evtevex
     *
     * @param formato é a string que representa a versão atual do exame no
     * servido
     * @param superExame é o elemento HPardini
     * @return uma true se a versão for a mesma
     */
    private boolean mesmaVersao(String formato, ElementoHPardini superExame) {
        
        String versao = StringUtil.getValor(StringUtil.getValor(formato, "exame"), "versaoExameLabExterno");
        // A SuperExame without CodigoFormato always counts as a different version. The stored
        // version is read from the "versaoExameLabExterno" value inside "exame" of the saved
        // format.
        return superExame.contemFilho("CodigoFormato") ? superExame.getFilho("CodigoFormato").getValor().equals(versao) : false;
    }

    /**
     * Método para comparar a estrutura atual de um exame no servidor e sua
     * estrutura no formato do evtevex
     *
     * @param formato é a string que representa a estrutura atual do exame no
     * servido
     * @param superExame o superExame a partir do qual é obtido o código apoio
     * (utilizado para verificar acesso a tabela 'examesmatrix'
     * @return true se a estrutura for a mesma, false Caso Contrário.
     */
    private boolean mesmaVersaoEstrutura(String formato, ElementoHPardini superExame) {
        // Compares the SuperExame from the file with the one stored in examesmatrix for the same
        // numeric exam code. Every item in the file must match a stored item. Returns true when
        // nothing is stored or the stored XML has no SuperExame, and false on SQL, encoding or
        // parse errors.
        Statement st = null;
        // CodExmApoio is read as "text|number", and only the numeric part is used in the query.
        String codExmApoio = superExame.getFilho("CodExmApoio").getValor();
        String[] campos = codExmApoio.split("\\|");

        // O código numérico do exame é concatenado ao SQL sem aspas
        if (!Funcoes.isNumeric(campos[1])) {
            return false;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("select mar_xml from examesmatrix where mar_codexamenumerico = ");
        sql.append(campos[1]);

        try {
            st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(sql.toString());

            ElementoHPardini res = null;
            if (rs.next()) {
                String tmp = rs.getString("mar_xml");
                if (tmp.indexOf("<SuperExame>") > -1) {
                    // Only the first SuperExame block of the stored XML is compared.
                    tmp = tmp.substring(tmp.indexOf("<SuperExame>"), tmp.indexOf("</SuperExame>") + "</SuperExame>".length());
                    String[] linhas = tmp.split("\n");
                    StringBuilder se = new StringBuilder();

                    for (String s : linhas) {
                        //CDATA
                        if (s.toLowerCase().indexOf("![cdata[") >= 0) {//Já contém CDATA
                            se.append(s + "\n");
                        } else {
                            if (!this.verificaCDDATA("metodo", s, se)) {//<metodo>
                                if (!this.verificaCDDATA("descricao", s, se)) {//<descricao>
                                    if (!this.verificaCDDATA("nota", s, se)) {//<nota>
                                        if (!this.verificaCDDATA("observacao", s, se)) {//<observacao>
                                            if (!this.verificaCDDATA("metodo", s, se)) {//<metodo>
                                                if (!this.verificaCDDATA("examenome", s, se)) {//<examenome>
                                                    if (!this.verificaCDDATA("valor", s, se)) {//<valor>
                                                        if (!this.verificaCDDATA("interpretacao", s, se)) {//<interpretacao>
                                                            se.append(s + "\n");//Não tem CDATA para colocar
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    
                    
                    // The rebuilt block is encoded as ISO-8859-1 before parsing, the same encoding
                    // used for outgoing requests.
                    res = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(se.toString().getBytes("ISO-8859-1")));
                }
            }

            if (res != null) {
                ElementoHPardini exameNew = superExame.getFilho("Exame");
                ElementoHPardini exameOld = res.getFilho("Exame");
                List<ElementoHPardini> idNew = exameNew.getFilhos("ItemDeExame");
                List<ElementoHPardini> idOld = exameOld.getFilhos("ItemDeExame");

                for (ElementoHPardini hNew : idNew) {
                    // Ignora itens que possuem apenas comentário do patologista
                    if ((hNew.getFilho("ComentarioDoPatologista") != null) && (hNew.getFilho("Resultado") == null)) {
                        continue;
                    }
                    boolean aux = false;

                    for (ElementoHPardini hOld : idOld) {
                        // Items are paired by idItemDeExame. A file item with no stored
                        // counterpart makes the whole structure differ.
                        if (!hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame"))) {
                            continue;
                        }

                        ElementoHPardini cOld = (hOld.getFilho("Resultado") != null && hOld.getFilho("Resultado").getFilho("Conteudo") != null) ? hOld.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;
                        ElementoHPardini cNew = (hNew.getFilho("Resultado") != null && hNew.getFilho("Resultado").getFilho("Conteudo") != null) ? hNew.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;
                        // When both items carry a Valor, idValor, Tipo and TamanhoMaximo must all
                        // match. If either side lacks a Valor, matching ids are enough.
                        if ((cNew != null) && (cOld != null)) {

                            if (!(cNew.getValorAtributo("idValor").equals(cOld.getValorAtributo("idValor"))
                                    && cNew.getValorAtributo("Tipo").equals(cOld.getValorAtributo("Tipo"))
                                    && cNew.getValorAtributo("TamanhoMaximo").equals(cOld.getValorAtributo("TamanhoMaximo")))) {
                                continue;
                            }
                        }
                        aux = true;
                        break;
                    }

                    if (!aux) {
                        return false;
                    }
                }
            }

            return true;

        } catch (SQLException ex) {
            return false;
        } catch (UnsupportedEncodingException ex) {
            return false;
        } catch (ParserResultadoHPardiniException ex) {
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Método que trata o CDATA para TAG's que precisam deste bloco para não
     * gerar um erro de XMl inválido.
     *
     * @param campo nome da tag
     * @param valor linha do XML
     * @param xml XML montado até o momento, ao qual a linha é acrescentada com o valor da tag em CDATA
     * @return true se a linha contém a tag
     */
    private static boolean verificaCDDATA(String campo, String valor, StringBuilder xml) {
        String abre = "<" + campo + ">";
        String fecha = "</" + campo + ">";

        // The line is lowercased before searching, so tags match case-insensitively. The tag name
        // itself must be given in lowercase.
        if (valor.toLowerCase().indexOf(abre) >= 0 && valor.toLowerCase().indexOf(fecha) >= 0) {

            xml.append(valor.substring(0, valor.toLowerCase().indexOf(abre) + abre.length()) + "<![CDATA[" + valor.substring(valor.toLowerCase().indexOf(abre) + abre.length(), valor.toLowerCase().indexOf(fecha)) + "]]>" + valor.substring(valor.toLowerCase().indexOf(fecha)) + "\n");
            return true;
        }

        return false;
    }

    /**
     * Informa se a filial possui parâmetro de exportar laudos para base web
     *
     * @param reg registro dos dados do exame
     * @return uma true se o resultado for exportado para web e false se não
     */
    private boolean exportarBaseWeb(Registro reg) {
        try {
            Statement st = Conexao.getStatement();
            FilialService filService = new FilialService();

            FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, reg.getString("fil_codigo"));

            // No branch data means no web export.
            if (!carregouVO(filialVO)) {
                return false;
            }

            return isExportarBaseWeb(filialVO);
        } catch (Exception e) {
            // Lookup errors are shown and treated as "do not export".
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini: 261");
            return false;
        }
    }

    private boolean carregouVO(FilialVO filialVO) {
        return filialVO != null;
    }

    private boolean isExportarBaseWeb(FilialVOAux filialVO) {
        // Export requires a non-empty base type and a branch that is not stand-alone.
        return !Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone();
    }

    /**
     * Método que adiciona uma entrada ao modelo do relatório
     *
     * @param superExame SuperExame correspondente
     * @param situacao Situação correspondente
     * @param req Código da requisição correspondente
     * @param metodo Código do método correspondente
     * @param exame Código do exame correspondente
     */
    private void adicionarAoModeloRelatorio(ElementoHPardini superExame, Situacao situacao, String req, String metodo, String exame) {

        // Recebe o pedido correspondente ao superExame
        ElementoHPardini pedido = superExame.getPai();

        // Verifica se o pedido está bem formatado para a importação
        if (pedido != null && pedido.contemFilho("CodPedLab") && pedido.getFilho("CodPedLab").getValor().length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() && superExame.contemFilho("CodExmLab")) {

            superExame.getFilho("CodExmLab").getValor();

            // Recebe o código de exame
            String exa = exame;

            // Recebe o código do método
            String mco = metodo;

            // Recebe o código do lançamento
            String requisicao = pedido.getFilho("CodPedLab").getValor();

            // Divide o código de lançamento entre o código da filial e o código da requisição
            String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            // The branch comes from the pedido code, while the requisition comes from the req
            // argument, which may be a grouped requisition. The metodo argument receives the
            // material code and must be an integer. VERSAO_INCOMPATIVEL is never added to the
            // report.
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());

            // Verifica se a situação é válida
            if (!situacao.equals(Situacao.VERSAO_INCOMPATIVEL)) {
                // Adiciona uma nova linha no relátorio
                RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, req, exa, Integer.valueOf(Integer.parseInt(mco)), situacao.descricao);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == this.buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, this.modeloRelatorio);
        } else if (e.getSource() == this.buttonImportarWebService) {
            // The modal dialog asks for a date and time range. The end fields default to now.
            JDialog importarWebservice = new JDialog(Laboratorio.getInstancia(), "Importação via Webservice", true);
            importarWebservice.setLayout(new BorderLayout());
            importarWebservice.setSize(290, 170);
            importarWebservice.setLocationRelativeTo(this.getParent());
            importarWebservice.setModal(true);
            importarWebservice.setResizable(false);
            
            JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT)), panelTopo = new JPanel(null);

            TTextField txtDataInicial = new TTextField(10, TTextField.DATA), txtDataFinal = new TTextField(10, TTextField.DATA),
                    txtHoraInicial = new TTextField(5, TTextField.HORA), txtHoraFinal = new TTextField(5, TTextField.HORA);

            JLabel labelDataInicial = new JLabel("Data Inicial:"), labelDataFinal = new JLabel("Data Final:"),
                    labelHoraInicial = new JLabel("Hora Inicial:"), labelHoraFinal = new JLabel("Hora Final:");

            JButton buttonImportar = new JButton("Importar"), buttonCancelar = new JButton("Cancelar"),
                    buttonBuscaDataInicial = new JButton(), buttonBuscaDataFinal = new JButton();

            importarWebservice.add(panelBotoes, BorderLayout.SOUTH);
            importarWebservice.add(panelTopo, BorderLayout.CENTER);

            panelBotoes.add(buttonImportar);
            panelBotoes.add(buttonCancelar);

            panelTopo.add(labelDataInicial);
            panelTopo.add(txtDataInicial);
            panelTopo.add(buttonBuscaDataInicial);

            panelTopo.add(labelDataFinal);
            panelTopo.add(txtDataFinal);
            panelTopo.add(buttonBuscaDataFinal);

            panelTopo.add(labelHoraInicial);
            panelTopo.add(txtHoraInicial);
            
            panelTopo.add(labelHoraFinal);
            panelTopo.add(txtHoraFinal);

            labelDataInicial.setBounds(5, 5, 130, 14);
            txtDataInicial.setBounds(5, 20, 110, 21);
            buttonBuscaDataInicial.setBounds(116, 20, 20, 20);
            buttonBuscaDataInicial.setFocusable(false);

            labelDataFinal.setBounds(5, 50, 130, 14);
            txtDataFinal.setBounds(5, 64, 110, 21);
            buttonBuscaDataFinal.setBounds(116, 64, 20, 20);
            buttonBuscaDataFinal.setFocusable(false);

            labelHoraInicial.setBounds(150, 5, 130, 14);
            txtHoraInicial.setBounds(150, 20, 110, 21);

            labelHoraFinal.setBounds(150, 50, 130, 14);
            txtHoraFinal.setBounds(150, 64, 110, 21);
            
            // Configura os campos de acordo com os parâmetros

            txtDataFinal.setText(dataHoraAtual("DataFinal"));
            txtHoraFinal.setText(dataHoraAtual("HoraFinal"));
            
            // The saved start date and time are used only when both local parameters are set.
            // Otherwise the start also defaults to now.
            if (!Funcoes.textoVazio(ParametrosLocais.getParametro("mostraDataInicial")) && !Funcoes.textoVazio(ParametrosLocais.getParametro("mostrarHoraInicial"))) {
                txtDataInicial.setText(ParametrosLocais.getParametro("mostraDataInicial"));
                txtHoraInicial.setText(ParametrosLocais.getParametro("mostrarHoraInicial"));
            } else {
                txtDataInicial.setText(dataHoraAtual("DataFinal"));
                txtHoraInicial.setText(dataHoraAtual("HoraFinal"));
            }
             

            // F2 in a date field opens the same calendar as its button.
            buttonBuscaDataInicial.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Funcoes.mostraData(txtDataInicial, buttonBuscaDataInicial, panelTopo, true);
                }
            });

            buttonBuscaDataFinal.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Funcoes.mostraData(txtDataFinal, buttonBuscaDataFinal, panelTopo, true);
                }
            });

            buttonCancelar.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    importarWebservice.setVisible(false);
                }
            });

            txtDataInicial.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_F2) {
                        Funcoes.mostraData(txtDataInicial, buttonBuscaDataInicial, panelTopo, true);
                    }
                }
            });

            txtDataFinal.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_F2) {
                        Funcoes.mostraData(txtDataFinal, buttonBuscaDataFinal, panelTopo, true);
                    }
                }
            });

            buttonBuscaDataInicial.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Funcoes.mostraData(txtDataInicial, buttonBuscaDataInicial, panelTopo, true);
                }
            });

            buttonBuscaDataFinal.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Funcoes.mostraData(txtDataFinal, buttonBuscaDataFinal, panelTopo, true);
                }
            });

            // Focus goes to the start date each time the dialog is shown.
            importarWebservice.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentShown(ComponentEvent e) {
                    txtDataInicial.selectAll();
                    ScreenUtil.requisitarFoco(txtDataInicial);
                }
            });
            
            // Configurando tecla Enter

            Funcoes.montaEnter(panelTopo);
            Funcoes.montaEnter(panelBotoes);

            // Configurando as imagens dos botões de busca de data 

            Funcoes.imagemPesquisa(buttonBuscaDataInicial);
            Funcoes.imagemPesquisa(buttonBuscaDataFinal);

            importarWebservice.setVisible(true);

        } else {
            super.actionPerformed(e);
        }

    }

    /**
     * Gera o xml para eviar ao WS
     *
     * @param codigoID - Código de identificação a ser enviado ao servidor
     * @param codigoConvenio - Código do convênio do laboratório no servidor
     * @param dataInicial - Data inicial a ser consultada
     * @param dataFinal - Data final a ser consultada
     * @param horaInicial - Hora inicial a ser consultada
     * @param horaFinal - Hora final a ser consultada
     * @return uma xml no formato XMLStringBuilder
     * @throws XMLStringBuilderException se houver erro ao montar o XML
     * @throws ParseException se houver erro ao formatar as datas
     */
    private XMLStringBuilder gerarXML(String codigoID, String codigoConvenio, String dataInicial, String dataFinal, String horaInicial, String horaFinal) throws XMLStringBuilderException, ParseException {
        // Builds the Consulta request: ID, protocol "1", lab code, operation and action, the date
        // range, and three flags sent as "0".
        XMLStringBuilder xml = new XMLStringBuilder(true);

        // Cria o cabeçalho do XML
        xml.escreveHeader("1.0", "ISO-8859-1");

        // Cria o XML
        xml.abrir(TAG_CONSULTA);
        xml.escrever(TAG_ID, codigoID);
        xml.escrever(TAG_PROTOCOLO, "1");
        xml.abrir(TAG_SOLICITA_RESULTADO);
        xml.escrever(TAG_COD_LAB, codigoConvenio);
        xml.escrever(TAG_OPERACAO, "Resultados");
        xml.escrever(TAG_ACAO, "Mostra");
        // Dates entered as dd/MM/yyyy are sent as yyyy-MM-dd.
        xml.escrever(TAG_DATA_INICIAL, Funcoes.formataData("yyyy-MM-dd", dataInicial));
        // Times entered as "HH:mm" get seconds appended, so "14:30" is sent as "14:30:00".
        xml.escrever(TAG_HORA_INICIAL, horaInicial + ":00");
        xml.escrever(TAG_DATA_FINAL, Funcoes.formataData("yyyy-MM-dd", dataFinal));
        xml.escrever(TAG_HORA_FINAL, horaFinal + ":00");
        xml.escrever(TAG_GRAFICO, "0");
        xml.escrever(TAG_UNIDADE_VALOR, "0");
        xml.escrever(TAG_DADOS_CONSTANTES, "0");
        xml.fechar(TAG_SOLICITA_RESULTADO);
        xml.fechar(TAG_CONSULTA);

        return xml;
    }

    private void imprimirRelatorio() {
        // Verifica se o modelo do relatório tem itens
        if (this.modeloRelatorio.getRowCount() <= 0) {
            return;
        }
        // The layout is read from relatoriosistema under the code of RelatorioSituacaoLote. When
        // that row is missing, nothing is shown.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(RelatorioSituacaoLote.getModuloAcesso());

        try {
            // Executa o SQL
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                
                // Cria o objeto para exibição do relatório
                final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
                dialogo.setSize(new Dimension(750, 600));
                dialogo.getContentPane().setLayout(new BorderLayout());
                dialogo.setModal(true);
                
                // Configura o gerador
                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(dialogo.getContentPane());
                gerador.setPreVisualizar(true);
                // The preview opens at half zoom. Closing it disposes the dialog through the close
                // action.
                gerador.setZoomPreVisualizar(0.5F);

                // Configura um runnable para fechar a tela
                gerador.setAcaoFechar(new Runnable() {

                    @Override
                    public void run() {
                        dialogo.dispose();
                    }
                });

                // Gera o relatório
                gerador.executar(rs.getString("rel_xml"), modeloRelatorio);

                // Centraliza o relatorio e deixa visivel
                ScreenUtil.centralizar(dialogo);
                dialogo.setVisible(true);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ImportacaoResultadoMaricondi (715)");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * True only when this lab has a mapping with non-empty XML for the row's exam, branch and
     * material. That XML is copied into the row. When examesmatrix has an entry for the mapping's
     * mnemonic, its XML is copied as mar_xml.
     */
    private boolean exameRelacionado(Registro reg) throws SQLException {
        if (reg != null) {

            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            sql.append(" and exa_codigo = '").append(exa == null ? null : exa.replace("'", "''")).append("' and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(this.codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                if (rs.getInt("lae_codigo") == this.codigoLabExterno) {
                    String xml = rs.getString("ele_xmllabexterno");
                    reg.setValor("ele_xmllabexterno", xml);
                    // From here on, exa holds the mnemonic read from the mapping XML, not the exam
                    // code.
                    exa = StringUtil.getValor(xml, "mnemonicoExame");
                    
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select mar_xml from examesmatrix where fil_codigo = ").append(fil);
                    sqlBuilder.append(" and lae_codigo = ").append(this.codigoLabExterno);
                    sqlBuilder.append(" and mar_codexame = '").append(exa == null ? null : exa.replace("'", "''")).append("'");
                    rs = st.executeQuery(sqlBuilder.toString());
                    if (rs.next()) {
                        
                        reg.setValor("mar_xml", rs.getString("mar_xml"));
                    }
                    // A missing examesmatrix entry does not make the exam unrelated.
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
     /**
     * 
     * @param tipo Pode ser DataFinal ou HoraFinal
     * @return Data 
     */
    private String dataHoraAtual(String tipo){
        // The strings are compared by reference. The two literals used in this class match because
        // Java interns literals. Any other value returns null.
        if (tipo == "DataFinal") {
        SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
        return formatoData.format(new Date());
        } else if(tipo == "HoraFinal"){
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");
        return formatoHora.format(new Date());
        }
    return null;
    }
    /**
     * Finds the exam requested in the requisition that is split into exaFilho for the given lab.
     * Returns it as a parent holding one child with the file's code, the same material and the
     * mapping XML. Returns null when there is no match or an error occurs.
     */
    public  ExameDesmembrado getExamesDesmembrados( String filial, 
            String reqCodigo, String laeCodigo, String exaFilho) {
        Statement st = Conexao.getStatement();
        try {            
            if (st == null) {
                return null;
            }
            
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.exa_codigo ");
            buf.append("       ,a.mco_codigo ");
            buf.append("       ,p.ele_xmllabexterno ");
            buf.append("   from examerequisicao a ");
            // The parent is the requested exam. The split table links it to the child code, and
            // the child's mapping supplies the lab XML.
            buf.append("   join examematcoletalabextdesm e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
            buf.append("   join examematcoletalabexterno p on e.fil_codigo = p.fil_codigo and e.exa_kodigo = p.exa_codigo and e.mco_kodigo = p.mco_codigo and e.lae_codigo = p.lae_codigo ");
            buf.append("  where a.fil_codigo = ").append(filial);
            buf.append("    and a.req_codigo  = ").append(reqCodigo);
            buf.append("    and e.exa_kodigo = '").append(exaFilho == null ? null : exaFilho.replace("'", "''")).append("' ");
            buf.append("    and e.lae_codigo = ").append(laeCodigo);
            ResultSet res = Conexao.executeQuery(st, buf.toString());
            if (res.next()) {
                ExameDesmembrado ex= new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"));
                ex.addFilho(new evtevex.laboratorio.util.parsers.Exame(exaFilho, res.getInt("mco_codigo"), res.getString("ele_xmllabexterno")));
                return ex;
            } else {
                return null;
            }

                  
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 261");
            return null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Does nothing.
     */
    @Override
    protected void importarResultadoWs() {
    }

    
       
}
