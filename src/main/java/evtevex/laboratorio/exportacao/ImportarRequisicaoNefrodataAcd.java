/*
 * Imports lab requests exported by Nefrodata-ACD from a pipe-delimited text file into the
 * database, behind a Swing screen with Importar, Fechar and Configurar buttons. The user first
 * picks, in the nested dialog, the convênio and requesting doctor applied to every imported
 * request; the choice is kept as XML in the user parameters and reloaded by the constructor. On
 * import, lines are grouped into one DadosImportacaoNefrodata per patient and every patient is
 * validated (CPF, CEP, and mapping of each Nefrodata exam code to an exam and material through
 * examelayoutmetodo). Only if validation raised nothing are patients inserted or updated and
 * requisicao and examerequisicao rows inserted through one shared Statement. Any error sends the
 * run through Conexao.anulaSQL and keeps the file name; a clean run goes through
 * Conexao.arquivaSQL and renames the file with a timestamp prefix.
 */
package evtevex.laboratorio.exportacao;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ImportarRequisicaoNefrodataAcd extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

  // Tamanho do nome do Paciente que é permitido na tabela paciente
  private static final int LIMITE_NOME = 80;
  /**
   * Marker text used by imprimeErros: when the previously printed error contains it, the exam
   * names in the following error message are appended to that same line as a comma list instead of
   * being printed on a new line.
   */
  private static final String EXAMES_DUPLICADOS = "Os seguintes exames possuem configuração do código nefrodata duplicados:\n";

  /**
   * The buttons are created with this as their listener, so actionPerformed tells them apart by
   * comparing the event source with these fields.
   */
  private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'I', this);
  private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
  private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'C', this);
  /**
   * Importar and Fechar sit on the right, Configurar alone on the left; montaTela places both
   * panels in the south area.
   */
  private JPanel panelBotoesDireita = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { this.buttonImportar, this.buttonFechar });
  private JPanel panelBotoesEsquerda = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, this.buttonConfigurar);
  /**
   * Receives the final report built in processaArquivo; montaTela makes it read-only and
   * monospaced so the ASCII boxes of imprimeErros and imprimeRequisicoesImportadas line up.
   */
  private JTextArea textInformacoes = new JTextArea();
  private JScrollPane scrollInformacoes = new JScrollPane(this.textInformacoes);

  // Código do convênio dessa parte todo o exame da demanda será atribuído a esse
  // convenio
  private String codigoConvenio = null;
  // Conselho e Número de Inscrição do Médico requisitante
  private String conselhoMedico = null;
  /**
   * Together with crmMedico and conselhoMedico, identifies the doctor written to med_uf, med_crm
   * and med_conselho of every inserted request; validaConfiguracoes refuses to import while any of
   * them is empty.
   */
  private String ufMedico = null;
  private String crmMedico = null;
  /**
   * Bean of the configured convênio, loaded by carregarConvenio or carregarParametros; stays null
   * when the code is empty or the lookup fails.
   */
  private ConvenioBean con = null;
  /**
   * Layout code obtained from the convênio's filial, code and destino; getExameMatColeta prefers
   * exam rows whose lay_codigo equals it, and with null that preference is simply not applied.
   */
  private String codlay = null;

  /**
   * Set and cleared by the ThreadFinalizadaListener callbacks; controlaCampos disables Importar
   * and Fechar while it is true.
   */
  private boolean isExecutando = false;

  /**
   * Used only to fill exr_custosimples for each inserted exam.
   */
  private RequisicaoService requisicaoService = new RequisicaoService();

  /**
   * Key in ParametrosUsuarios under which gravarParametros stores, and carregarParametros reads
   * back, the XML with convênio and doctor.
   */
  private static final String CONFIGURACAO = "ImportarResultadoNefrodataAcd.configuracao";

  /**
   * Nefrodata exam code to readable name; only consulted when building the message for an exam
   * code that could not be mapped.
   */
  private Map<String, String> examesNefroData = new HashMap<String, String>();

  /**
   * Order matters only in that carregarParametros fills codigoConvenio, the doctor fields, con and
   * codlay before the user can press Importar; the exam name map is needed only for error
   * messages.
   */
  public ImportarRequisicaoNefrodataAcd() {
    montaTela();
    carregarParametros();
    carregaListaExames();
  }

  /**
   * Keys are the three-digit strings compared with containsKey against the raw code read from the
   * file, so a code such as "1" is not found and the message falls back to "Exame com código
   * desconhecido".
   */
  private void carregaListaExames() {
    this.examesNefroData.put("001", "Ácido Urico");
    this.examesNefroData.put("002", "Albumina");
    this.examesNefroData.put("003", "Aluminio Sérico");
    this.examesNefroData.put("004", "Anti HBC IGM");
    this.examesNefroData.put("005", "Anti HBs");
    this.examesNefroData.put("006", "Anti HCV");
    this.examesNefroData.put("007", "Anti HIV (Valor)");
    this.examesNefroData.put("008", "Cálcio");
    this.examesNefroData.put("009", "Cálcio X Fósforo");
    this.examesNefroData.put("010", "Cap. Latente de Ligação do Ferro");
    this.examesNefroData.put("011", "Cap. Total de Ligação do Ferro");
    this.examesNefroData.put("012", "Colesterol");
    this.examesNefroData.put("013", "Colesterol HDL");
    this.examesNefroData.put("014", "Colesterol LDL");
    this.examesNefroData.put("015", "Colesterol VLDL");
    this.examesNefroData.put("016", "Creatinina");
    this.examesNefroData.put("017", "Grupo Sanguíneo - Fator Rh");
    this.examesNefroData.put("018", "Ferritina");
    this.examesNefroData.put("019", "Ferro Sérico");
    this.examesNefroData.put("020", "Fosfatase Alcalina");
    this.examesNefroData.put("021", "Fósforo");
    this.examesNefroData.put("022", "Glicose");
    this.examesNefroData.put("023", "Globulina");
    this.examesNefroData.put("024", "HbsAg");
    this.examesNefroData.put("025", "Hemácias");
    this.examesNefroData.put("026", "Hematócrito");
    this.examesNefroData.put("027", "Hemoglobina");
    this.examesNefroData.put("028", "Hemograma Completo");
    this.examesNefroData.put("029", "Indice de Saturação da Transferrina");
    this.examesNefroData.put("030", "Plaquetas");
    this.examesNefroData.put("031", "Potássio");
    this.examesNefroData.put("032", "Proteínas");
    this.examesNefroData.put("033", "PTH");
    this.examesNefroData.put("034", "Sódio");
    this.examesNefroData.put("035", "TGP");
    this.examesNefroData.put("036", "Transferrina");
    this.examesNefroData.put("037", "Triglicérides");
    this.examesNefroData.put("038", "Uréia Pós");
    this.examesNefroData.put("039", "Uréia Pré");
    this.examesNefroData.put("040", "Hemoglobina Glicosilada");
    this.examesNefroData.put("041", "25 Hidroxivitamina D");
    this.examesNefroData.put("042", "Anti HBC-IgG");
    this.examesNefroData.put("043", "TSH");
    this.examesNefroData.put("044", "Tiroxina (T4)");
    this.examesNefroData.put("045", "Bacterioscopia (GRAM)");
    this.examesNefroData.put("046", "Cultura de Bactérias p/identificação");
    this.examesNefroData.put("047", "Hemocultura");
    this.examesNefroData.put("048", "Exame de Carac. Físicos Contagem Global e Espec. de Células");
    this.examesNefroData.put("049", "Ultrassonagrafia de Aparelho Urinário");
    this.examesNefroData.put("050", "Eletrocardiograma");
    this.examesNefroData.put("051", "Gasometria");
  }

  /**
   * Monta tela
   */
  private void montaTela() {
    this.setLayout(new BorderLayout());
    // Adds the standard header bar with title, subtitle and image before the content panels are
    // placed.
    Funcoes.criaBarraDescricao(this, "Importar Nefrodata-ACD", "Importação de Requisição de Exames do Nefrodata-ACD",
        "integracao/importar_resultado_nefrodata.jpg");

    JPanel panelInformacoes = new JPanel(new BorderLayout());
    panelInformacoes.setBorder(new TitledBorder("Informações"));

    JPanel panelBotoes = new JPanel(new BorderLayout());

    this.add(panelInformacoes, BorderLayout.CENTER);
    this.add(panelBotoes, BorderLayout.SOUTH);

    panelInformacoes.add(this.scrollInformacoes);

    panelBotoes.add(this.panelBotoesDireita, BorderLayout.EAST);
    panelBotoes.add(this.panelBotoesEsquerda, BorderLayout.WEST);

    // A fixed-width font keeps the 88-character table rows of the report aligned.
    this.textInformacoes.setFont(new Font("Monospaced", Font.PLAIN, 12));
    this.textInformacoes.setEditable(false);
  }

  /**
   * Seleciona o arquivo pela tela e importa.
   */
  protected void importaArquivo() {
    // Obtained before the try so the finally block can hide it on every exit, including the early
    // return when the configuration is incomplete.
    SplashMensagem splash = SplashMensagem.getInstancia(this);
    try {

      // Configuration is checked before the file chooser opens, so the user is not asked for a
      // file that could not be imported.
      if (!validaConfiguracoes()) {
        return;
      }

      JFileChooser fc = ComponenteFactory.novoJFileChooser();
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File file = new File(fc.getSelectedFile().getPath());
        // Set before the import; processaArquivo overwrites it with the final report.
        this.textInformacoes.setText("Importando exames...");
        splash.mostrar("Importando arquivo. Aguarde...");
        // processaArquivo returns true only when neither validation nor insertion produced errors,
        // so a file that failed keeps its name and can be imported again after correction.
        if (processaArquivo(file)) {
          /* Renomeando o arquivo txt apos a impotacao **/
          String nomeNovo = file.getParent() + File.separator + Funcoes.formataData("dd_MM_yyyy_HH_mm", Calendar.getInstance().getTime()) + "_" + file.getName();
          File newFile = new File(nomeNovo);
          file.renameTo(newFile);
        }
      }
    } catch (Exception e) {
      // Any exception escaping the import, such as a malformed line from preencheListaBeans, is
      // shown to the user as an error message with its text only.
      Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_ERRO);
    } finally {
      splash.apagar();
    }
  }

  /**
   * Validaçào dos campos na janela de configuração
   * 
   * @return
   */
  private boolean validaConfiguracoes() {
    // Checks run in a fixed order and stop at the first empty value, so the user sees one warning
    // at a time: convênio, then conselho, CRM and UF of the doctor.
    if (Funcoes.textoVazio(this.codigoConvenio)) {
      Funcoes.mensagem(this, "Informe o convênio.", Funcoes.MENSAGEM_AVISO);
      return false;
    } else if (Funcoes.textoVazio(this.conselhoMedico)) {
      Funcoes.mensagem(this, "Informe o conselho do médico.", Funcoes.MENSAGEM_AVISO);
      return false;
    } else if (Funcoes.textoVazio(this.crmMedico)) {
      Funcoes.mensagem(this, "Informe o crm do médico.", Funcoes.MENSAGEM_AVISO);
      return false;
    } else if (Funcoes.textoVazio(this.ufMedico)) {
      Funcoes.mensagem(this, "Informe estado do médico.", Funcoes.MENSAGEM_AVISO);
      return false;
    }
    return true;
  }

  /**
   * Controle de acesso da janela
   * 
   * @return long
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0910000800");
  }

  /**
   * Método que importa as requisições do arquivo para o BD.
   * 
   * @param arquivo - Arquivo de importação do Nefrodata-ACD
   * 
   * @return true - Caso tenha consiga fazer a inserção falso caso aconteça algum
   *         erro.
   * @throws Exception
   *           Causa Exception quando um erro ocorre durante o processamento
   */
  private boolean processaArquivo(File arquivo) throws Exception {
    boolean retorno = true;
    // A null file returns false before any database statement is obtained, so nothing is renamed.
    if (arquivo == null) {
      return false;
    }
    StringBuilder bufInformacoes = new StringBuilder();
    ArrayList<Exception> erros = new ArrayList<Exception>();
    // This single Statement is handed to every validation and insert below, so all SQL of one
    // import runs through the same Conexao object.
    Statement st = Conexao.getStatement();
    StringBuilder conteudoArquivo = new StringBuilder();
    FileInputStream fis = new FileInputStream(arquivo);
    // No charset is given, so the file is decoded with the platform default charset.
    InputStreamReader reader = new InputStreamReader(fis);
    BufferedReader br = new BufferedReader(reader);
    // The first line is read here and passed in; preencheListaBeans keeps reading from the same
    // reader for the rest.
    String linha = br.readLine();

    /* Preenchendo lista de dados do arquivo ****** */
    List<DadosImportacaoNefrodata> dadosImportacaoNefrodatas = this.preencheListaBeans(br, linha);

    fis.close();

    conteudoArquivo = null;
    System.gc();

    // Fills erros with validation and insertion failures; returns null when the content is empty
    // or validation failed, which imprimeRequisicoesImportadas accepts.
    ArrayList<String> listaRequisicoesInseridas = processaRequisicoes(st, dadosImportacaoNefrodatas, erros);
    bufInformacoes.append("Importação finalizada.");
    // A single error is enough to take this branch, even if other requests were inserted before
    // the failure; those inserts go through Conexao.anulaSQL together with the rest.
    if ((erros != null) && (erros.size() > 0)) {
      Conexao.anulaSQL();
      this.imprimeErros(erros, bufInformacoes);
      Funcoes.mensagem(this, "Importação não pode ser concluída por conter erros.", Funcoes.MENSAGEM_ERRO);
      retorno = false;
    } else {
      // Reached only with an empty error list, so the inserted patients, requests and exams are
      // handed to Conexao.arquivaSQL as one batch.
      Conexao.arquivaSQL();
      Funcoes.mensagem(this, "Importação concluída.", Funcoes.MENSAGEM_AVISO);
      this.imprimeRequisicoesImportadas(listaRequisicoesInseridas, bufInformacoes);
    }
    // The report always starts with "Importação finalizada." and is followed either by the problem
    // table or by the list of inserted requests.
    this.textInformacoes.setText(bufInformacoes.toString());
    return retorno;
  }

  /**
   * Preenche os beans com as informações contidas no arquivo texto,
   * primeiramente o arquivo é lido e joga os valores direto na lista de beans
   * {@link DadosImportacaoNefrodata}
   *
   * @param br,
   *          instãncia de BufferedReader usada para ler o arquivo
   * @param linha,
   *          primeira linha já lida do arquivo
   * @return List<DadosImportacaoNefrodata> uma lista de dados de importação de
   *         requisições, cada um representado um paciente
   * @throws IOException
   *           Pode causar erro de leitura quando houver erro de acesso ao
   *           arquivo
   */
  private List<DadosImportacaoNefrodata> preencheListaBeans(BufferedReader br, String linha) throws IOException, ThreadDaoException {
    /* A lista de Beans pros Dados **** */
    List<DadosImportacaoNefrodata> dadosImportacaoNefrodatas = new ArrayList<DadosImportacaoNefrodata>();
    // Current patient being assembled: a group 1 line starts it, and the group 2 and group 3 lines
    // that follow are attached to it until the next group 1 line.
    DadosImportacaoNefrodata dadosImportacaoNefrodata = new DadosImportacaoNefrodata();
    // Reading stops at end of file or at the first blank line; any lines after a blank line are
    // never read.
    while ((linha != null) && (!Funcoes.textoVazio(linha.trim()))) {
      // Fields are split on "|" (or a newline), e.g. a line "3|5|016" yields the group 3, then the
      // integer 5 and the string "016".
      Scanner scanner = new Scanner(linha.trim()).useDelimiter("\\||\\n");
      // The first field must be an integer group code; a non-numeric value makes Scanner throw and
      // aborts the whole read.
      int grupo = scanner.nextInt();
      /*
       * Se por acaso existiu um elemento criado na rodada anterior, e o próximo certo
       * for começar com o grupo 1, então é adicionado esse Bean a lista principal e
       * aí é reinicializado o DadosImportacaoNefrodata
       ***** */

      /* Lendo o grupo 1 referentemente a atual passada **** */
      if (grupo == 1) {

        /*
         * Tratando para a primeira rodada sai fora a segunda vez, por se tratar de um
         * imprevisto Quer dizer que, existe elementos no Bean do Grupo 1 que não foram
         * criados, mas o próximo grupo que aparesceu logo em seguida é novamente o
         * grupo 1, então entende-se que aquele Bean está pronto pra ser inserido em
         * nossa lista principal de DadosImportacaoNefrodata e então aí o
         * dadosImportacaoNefrodata será novamente remontado com os dados do grupo 1
         * atual e os proximos grupos
         * 
         **** */
        if (dadosImportacaoNefrodata.getCodigoGrupo() > 0) {
          dadosImportacaoNefrodatas.add(dadosImportacaoNefrodata);
        }

        /**
         * Instanciando novamente o bean do DadosImportacaoNefrodata e atualizando seus
         * dados no proximos if's relacionados ao grupo de dados atual
         ******/
        dadosImportacaoNefrodata = new DadosImportacaoNefrodata();

        // The group 1 fields are read positionally in this exact order; a line with fewer fields
        // makes Scanner throw NoSuchElementException, which is not caught here and aborts the
        // import.
        dadosImportacaoNefrodata.setCodigoGrupo(grupo);
        dadosImportacaoNefrodata.setLinha(scanner.nextInt());
        dadosImportacaoNefrodata.setProntuarioPaciente(scanner.next());
        dadosImportacaoNefrodata.setNomePaciente(scanner.next());
        dadosImportacaoNefrodata.setSexoPaciente(scanner.next());
        dadosImportacaoNefrodata.setCpfPaciente(scanner.next());
        dadosImportacaoNefrodata.setDataNacimento(scanner.next());
        dadosImportacaoNefrodata.setTipoLogradouro(scanner.next());
        dadosImportacaoNefrodata.setEnderecoPaciente(scanner.next());
        dadosImportacaoNefrodata.setNumeroLogradouro(scanner.next());
        dadosImportacaoNefrodata.setComplemento(scanner.next());
        dadosImportacaoNefrodata.setBairroPaciente(scanner.next());
        dadosImportacaoNefrodata.setTelefonePaciente(scanner.next());
        dadosImportacaoNefrodata.setCidadePaciente(scanner.next());
        dadosImportacaoNefrodata.setEstadoPaciente(scanner.next());
        dadosImportacaoNefrodata.setCepPaciente(scanner.next());
        dadosImportacaoNefrodata.setIdentidadePaciente(scanner.next());
        dadosImportacaoNefrodata.setEstadoCivilPaciente(scanner.next());
        dadosImportacaoNefrodata.setGrupoSanguineoPaciente(scanner.next());

        /*
         * Em alguns casos pode não existir informações do fator Rh do paciente, e se
         * for nulo o grupo de exame virá diretamente em sequência de grupo do paciente
         * ***
         */
        try {
          // Only the Rh factor may be missing; when the line ends after the blood group the
          // exception is swallowed and the field keeps its previous value.
          dadosImportacaoNefrodata.setFatorRhPaciente(scanner.next());
        } catch (NoSuchElementException e) {

        }

      } else if (grupo == 2) {

        // Group 2 carries two integers and a string; a group 2 or 3 line appearing before any
        // group 1 line is attached to the initial empty bean.
        dadosImportacaoNefrodata.addGrupo2(grupo, scanner.nextInt(), scanner.nextInt(), scanner.next());

      } else if (grupo == 3) {

        // Each group 3 line adds one exam, with an integer and the Nefrodata exam code as its
        // fields, to the current patient.
        dadosImportacaoNefrodata.addExame(grupo, scanner.nextInt(), scanner.next());

      } else {
        // Any group code other than 1, 2 or 3 rejects the whole file; since this exception is
        // thrown before any insert, nothing reaches the database.
        throw new ThreadDaoException("Arquivo de importação incorreto.");
      }
      linha = br.readLine();
    }
    /* Adicionado o Bean do último Dados do paciente, pois não vai ter + grupo 1 depois **** */
    dadosImportacaoNefrodatas.add(dadosImportacaoNefrodata);
    return dadosImportacaoNefrodatas;
  }

  /**
   * Imprime as requisições que foram importadas, é usada somente quando a
   * importação foi realizada sem erros
   * 
   * @param listaRequisicoesInseridas
   * @param buf
   */
  private void imprimeRequisicoesImportadas(ArrayList<String> listaRequisicoesInseridas, StringBuilder buf) {
    // Null when processaRequisicoes stopped early; then only the "Importação finalizada." line
    // remains in the report.
    if (listaRequisicoesInseridas == null) {
      return;
    }
    buf.append("\n\nIMPORTAÇÃO FINALIZADA COM SUCESSO.\n\n");
    buf.append("+-----------------------------------------+----------------------------------------------+\n");
    buf.append("|                               REQUISIÇÕES INSERIDAS                                    |\n");
    buf.append("+-----------------------------------------+----------------------------------------------+");

    for (String req : listaRequisicoesInseridas) {
      // Each entry is formatted to an 88-character column between the two "|" borders so it lines
      // up with the box lines above and below.
      buf.append("\n|" + StringUtil.formatarColuna(req, 88, 'e') + "|");
    }

    buf.append("\n+-----------------------------------------+----------------------------------------------+");
  }

  /**
   * Imprime os erros após a importação, se na lista conter algum erro.
   * 
   * @param erros
   * @param buf
   */
  private void imprimeErros(ArrayList<Exception> erros, StringBuilder buf) {
    // Only a null list is skipped; an empty list would still print the header and an empty box.
    if (erros == null) {
      return;
    }
    buf.append("\n\nFORAM DETECTADOS PROBLEMAS AO IMPORTAR.\n\n");
    buf.append("+-----------------------------------------+----------------------------------------------+\n");
    buf.append("|                                      PROBLEMAS                                         |\n");
    buf.append("+-----------------------------------------+----------------------------------------------+");

    // msgs suppresses repeated identical messages, which occur because every request validation
    // may add the same text; msgsExame tracks exam names already appended to a
    // duplicate-configuration line.
    Set<String> msgs = new HashSet<String>();
    Set<String> msgsExame = new HashSet<String>();
    String anterior = null;
    String msg = "";
    for (Exception erro : erros) {
      // Messages are compared in full, so two errors differing only in the patient name are both
      // printed.
      if (!msgs.contains(erro.getMessage())) {
        msg = erro.getMessage();
        if (anterior != null) {
          // When the previous message carried the duplicate marker, the part after the first ":"
          // of this message is split on commas and each name not yet printed and not already
          // inside the previous message is appended, e.g. previous "...:\nA,B" and current "x:
          // B,C" add only ",C".
          if (anterior.indexOf(EXAMES_DUPLICADOS) > -1) {
            msg = erro.getMessage().trim().split("\\:")[1];
            String[] exame = msg.split("\\,");
            for (String exa : exame) {
              if (!msgsExame.contains(exa) && anterior.indexOf(exa) == -1) {
                buf.append(",").append(exa);
                msgsExame.add(exa);
              }
            }
          } else {
            buf.append("\n" + msg.trim());
          }
        } else {
          buf.append("\n" + msg.trim());
        }
        // anterior always becomes the current message, so the merging continues only while
        // consecutive messages carry the marker.
        anterior = erro.getMessage();
        msgs.add(erro.getMessage());
      }

    }

    buf.append("\n+-----------------------------------------+----------------------------------------------+");
  }

  /**
   * Adds every problem of one patient to the shared erros list and returns false when that list is
   * non-empty; because the list is shared, errors from earlier patients also make this return
   * false.
   */
  public boolean validarDocumento(DadosImportacaoNefrodata requisicao, ArrayList<Exception> erros, Statement st) throws Exception {

    // A patient with no CPF, no CEP and no exams is accepted without further checks, so no age or
    // exam lookup is attempted for it.
    if (Funcoes.textoVazio(requisicao.getCpfPaciente()) && Funcoes.textoVazio(requisicao.getCepPaciente()) && requisicao.getExames().isEmpty()) {
      return true;
    }

    String valor = requisicao.getCpfPaciente();
    String valorDoc = !Funcoes.textoVazio(valor) ? valor : "";
    if (!Funcoes.textoVazio(valorDoc)) {
      // An empty CPF is allowed; a non-empty one must pass ValidaDoc.checkDoc or an error naming
      // the patient is recorded.
      if (!(ValidaDoc.checkDoc(valorDoc, 8))) {
        erros.add(new Exception("CPF do paciente inválido. Paciente: " + requisicao.getNomePaciente()));
      }
    }

    valor = requisicao.getCepPaciente();
    valorDoc = !Funcoes.textoVazio(valor) ? valor : "";
    if (!Funcoes.textoVazio(valorDoc)) {
      // The CEP is expected as digits without a hyphen; the hyphen is inserted after the fifth
      // character, e.g. "12345678" becomes "12345-678" and passes, while "1234567X" fails the
      // pattern. The database later receives the original value, not this formatted one.
      valorDoc = valorDoc.substring(0, 5) + "-" + valorDoc.substring(5, valorDoc.length());
      if (!(valorDoc.matches("[0-9]{5}-[0-9]{3}"))) {
        erros.add(new Exception("CEP do paciente inválido. Paciente: " + requisicao.getNomePaciente()));
      }
    }

    // Age is taken from the birth date to the current moment, the same reference insereRequisicao
    // uses, so the age band chosen during validation matches the one used at insertion.
    TipoIdade idade = new TipoIdade(requisicao.getDataNacimento(), Calendar.getInstance().getTime());

    ArrayList<String> errosExame = new ArrayList<String>();
    // Every exam is looked up so all unmapped codes of the patient are reported together; the
    // returned DadosExameMaterial is discarded here.
    for (Grupo3 exame : requisicao.getExames()) {
      getExameMatColeta(st, exame.getCodigoExame(), idade, errosExame);
    }

    addErroExame(erros, errosExame);

    if (!erros.isEmpty()) {
      return false;
    }

    return true;
  }

  /**
   * Método que insere as requisições de acordo com o conteúdo do arquivo.
   * 
   * @param st
   *          Variável de manipulação do Banco de Dados
   * @param conteudo
   *          Lista de beans com as informações contidas no arquivo txt
   *          {@link DadosImportacaoNefrodata}
   * @param erros
   *          Erros detectados na validação ou na inserção.
   * @return Lista de requisições importadas. Retorna nulo quando tem erro ou
   *         conteúdo vazio.
   * @throws Exception
   *           Causa Exception quando um erro ocorre durante o processamento.
   */
  private ArrayList<String> processaRequisicoes(Statement st, List<DadosImportacaoNefrodata> conteudo, ArrayList<Exception> erros) throws Exception {
    DadosImportacaoNefrodata requisicao;

    // An empty list is turned into an error instead of an exception, so processaArquivo reports it
    // in the problem table.
    if (conteudo.isEmpty()) {
      erros.add(new Exception("Arquivo sem conteúdo."));
      return null;
    }

    // All patients are validated before the first insert; the boolean result is not used, only the
    // errors left in erros.
    for (DadosImportacaoNefrodata requisicaoAux : conteudo) {
      validarDocumento(requisicaoAux, erros, st);
    }

    // Any validation error stops the import before anything is written.
    if ((erros != null) && !erros.isEmpty()) {
      return null;
    }

    ArrayList<String> listaRequisicoesInseridas = new ArrayList<String>();

    for (DadosImportacaoNefrodata requisicaoAux : conteudo) {
      requisicao = requisicaoAux;
      // A failure of one request is recorded and the loop goes on with the next, so the report can
      // list every failing request; processaArquivo then sees a non-empty erros and takes the
      // anulaSQL branch.
      try {
        String codigoRequisicao = insereRequisicao(st, requisicao, erros);
        // Report line for a successful insert, e.g. "Prontuário: 123 - Cód. Req.: 45, Pac.:
        // NAME.".
        listaRequisicoesInseridas.add("Prontuário: " + requisicao.getProntuarioPaciente() + " - Cód. Req.: " + codigoRequisicao + ", Pac.: " + requisicao.getNomePaciente() + ".");
      } catch (Exception e) {
        if (erros != null) {
          erros.add(e);
        }
      }
    }
    return listaRequisicoesInseridas;
  }

  /**
   * Método responsável por inserir a requisição
   * 
   * @param st
   *          Variável de manipulação do Banco de Dados
   * @param requisicao
   *          Bean com as informações necessárias para a inserção
   *          {@link DadosImportacaoNefrodata}
   * @param erros
   *          Lista de erros no processamento
   */
  private String insereRequisicao(Statement st, DadosImportacaoNefrodata requisicao, ArrayList<Exception> erros) throws Exception {
    Date data = new Date();
    // The solicitation date from the group 2 line must be in dd/MM/yyyy; anything else throws
    // ParseException and the request is recorded as an error.
    Date dataRequisicao = new SimpleDateFormat("dd/MM/yyyy").parse(requisicao.getGrupo2().getDataSolicitacao());
    // The request code is taken from the filial's sequence before the insert, so it can be written
    // into req_codigo and reused for the exam rows.
    String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", Variaveis.filialPadrao);

    TipoIdade idade = new TipoIdade(requisicao.getDataNacimento(), data);

    // The patient is inserted or updated first so that pac_codigo in the request points at an
    // existing row.
    String codigoPaciente = inserePaciente(st, requisicao, idade, data);
    LinkedHashMap<String, Object> chaves = new LinkedHashMap<String, Object>();
    chaves.put("fil_codigo", Variaveis.filialPadrao);
    chaves.put("con_codigo", this.codigoConvenio);
    // Loaded for each request to obtain the coleta and destino codes written to col_codigo and
    // des_codigo.
    ConvenioBean convenioBean = (ConvenioBean) new ConvenioService().getBean(chaves);
    StringBuilder buf = new StringBuilder();
    // Inserção da Requisição.
    buf.append(" insert into requisicao ");
    buf.append("       (fil_codigo ");
    buf.append("       ,req_codigo ");
    buf.append("       ,req_prontuario ");
    buf.append("       ,con_codigo ");
    buf.append("       ,med_crm ");
    buf.append("       ,med_conselho ");
    buf.append("       ,med_uf ");
    buf.append("       ,pac_codigo ");
    buf.append("       ,req_urgente ");
    buf.append("       ,req_avisarpaciente ");
    buf.append("       ,req_imprimirseparado ");
    buf.append("       ,req_totpago ");
    buf.append("       ,req_total ");
    buf.append("       ,req_vlrexames ");
    buf.append("       ,req_vlrmateriais ");
    buf.append("       ,req_data ");
    buf.append("       ,req_hora ");
    buf.append("       ,req_gestante ");
    buf.append("       ,req_neonato ");
    buf.append("       ,req_idade ");
    buf.append("       ,req_anomes ");
    buf.append("       ,req_quarto ");
    buf.append("       ,req_leito ");
    buf.append("       ,req_desconto ");
    buf.append("       ,req_vlrdesconto ");
    buf.append("       ,req_acrescimo ");
    buf.append("       ,req_vlracrescimo ");
    buf.append("       ,req_telacoleta ");
    buf.append("       ,est_codigo ");
    buf.append("       ,usr_codigo ");
    buf.append("       ,req_datarequisicao ");
    buf.append("       ,usr_codabertura ");
    buf.append("       ,req_validadeguia ");
    buf.append("       ,req_deveguia ");
    buf.append("       ,req_guia ");
    buf.append("       ,req_excluida ");
    buf.append("       ,req_dtfatura ");
    buf.append("       ,req_horafatura ");
    buf.append("       ,col_codigo ");
    buf.append("       ,des_codigo ");
    buf.append("       ,req_senhaweb ");
    buf.append("       ,req_codigoapoiado ");
    buf.append(" ) ");

    buf.append(" values (");
    // Values follow the column list above one for one; numeric values go in unquoted and text goes
    // through getTextoSql, which yields the literal null for empty text.
    buf.append(Variaveis.filialPadrao); // fil_codigo
    buf.append(",").append(codigoRequisicao); // req_codigo
    buf.append(",").append(getTextoSql(requisicao.getProntuarioPaciente(), false)); // req_prontuario
    buf.append(",").append(getTextoSql(this.codigoConvenio, false)); // con_codigo
    buf.append(",").append(getTextoSql(this.crmMedico, false)); // med_crm
    buf.append(",").append(getTextoSql(this.conselhoMedico, false)); // med_conselho
    buf.append(",").append(getTextoSql(this.ufMedico, false)); // med_uf
    buf.append(",").append(codigoPaciente); // pac_codigo
    buf.append(",false "); // req_urgente
    buf.append(",false "); // req_avisarpaciente
    buf.append(",false "); // req_imprimirseparado
    buf.append(",0 "); // req_totpago
    buf.append(",0 "); // req_total
    buf.append(",0 "); // req_vlrexames
    buf.append(",0 "); // req_vlrmateriais
    // req_data holds the solicitation date from the file, while req_dtfatura and
    // req_datarequisicao use the moment of import.
    buf.append(",").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataRequisicao), false)); // req_data
    // The hour is taken from the database clock truncated to the minute, not from the Java Date
    // above.
    buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) "); // req_hora
    buf.append(",false "); // req_gestante
    buf.append(",false "); // req_neonato
    // A null age quantity is written as 0 so the statement stays valid SQL.
    buf.append(",").append((idade.getQuantidade() == null ? "0" : idade.getQuantidade())); // req_idade
    buf.append(",").append(getTextoSql(idade.getTipoIdade())); // req_anomes
    buf.append(",null "); // req_quarto
    buf.append(",null "); // req_leito
    buf.append(",0 "); // req_desconto
    buf.append(",0 "); // req_vlrdesconto
    buf.append(",0 "); // req_acrescimo
    buf.append(",0 "); // req_vlracrescimo
    buf.append(",false "); // req_telacoleta
    buf.append(",").append(Variaveis.codigoEstacao); // est_codigo
    buf.append(",").append(getTextoSql(Variaveis.login, false)); // usr_codigo
    buf.append(",LOCALTIMESTAMP "); // req_datarequisicao
    buf.append(",").append(getTextoSql(Variaveis.login, false)); // usr_codabertura
    buf.append(",null "); // req_validadeguia
    buf.append(",false "); // req_deveguia
    buf.append(",null "); // req_guia
    buf.append(",false "); // req_excluida
    buf.append(",").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", data), false)); // req_dtfatura
    buf.append(",date_trunc('minute', cast(LOCALTIMESTAMP as time)) "); // req_horafatura
    buf.append(",").append(getTextoSql(convenioBean.getColeta().getCodigo(), false)); // col_codigo
    buf.append(",").append(getTextoSql(convenioBean.getDestino().getCodigo(), false)); // des_codigo
    buf.append(",").append(getTextoSql(Funcoes.gerarSenhaWeb(), false)); // req_senhaweb
    // The Nefrodata solicitation identifier from the group 2 line is stored as the external
    // request code.
    buf.append(",").append(getTextoSql(requisicao.getGrupo2().getSolicitacao().toString(), false)); // req_codigoapoiado
    buf.append(" ) ");

    // Exams and the web export run only after the request row exists; an insert affecting no row
    // throws so processaRequisicoes records the failure.
    int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
    if (qtde > 0) {
      insereExamesRequisicao(st, codigoRequisicao, dataRequisicao, idade, requisicao.getExames(), erros);
      Util.exportaWebRequisicao(Variaveis.filialPadrao, codigoRequisicao.toString(), true);
      return codigoRequisicao;
    } else {
      throw new ThreadDaoException("A requisição não foi inserida.\n" + requisicao.toString());
    }
  }

  private void insereExamesRequisicao(Statement st, String codigoRequisicao, Date dataRequisicao, TipoIdade idade, List<Grupo3> exames, ArrayList<Exception> erros)
      throws Exception {
    // Exam/material pairs already inserted for this request; contains relies on
    // DadosExameMaterial.equals to skip a second Nefrodata code that maps to the same pair.
    ArrayList<DadosExameMaterial> listaExamesEvtevex = new ArrayList<DadosExameMaterial>();
    for (Grupo3 exame : exames) {
      ArrayList<String> errosExame = new ArrayList<String>();
      // Same lookup as during validation, with the same age, so normally the mapping succeeds
      // here; any message it produces is still added to erros.
      DadosExameMaterial dadosExameMaterialEvtevex = this.getExameMatColeta(st, exame.getCodigoExame(), idade, errosExame);
      addErroExame(erros, errosExame);

      if (listaExamesEvtevex.contains(dadosExameMaterialEvtevex)) {
        continue;
      }

      DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, dadosExameMaterialEvtevex.getCodigoMaterial(), st);
      DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, dadosExameMaterialEvtevex.getCodigoExame(), dadosMaterial, st);
      // The configured convênio code is parsed as an integer for ConvenioUtil, so it must be
      // numeric.
      DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(this.codigoConvenio), st);

      // Runs before the price getters of dadosExame are read below; the method code is passed only
      // when the exam has one, otherwise null.
      ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, dadosMaterial, dadosConvenio, false, true, false, null, null, Funcoes.textoVazio(dadosExame.getCodMetodo()) ? null : Integer.valueOf(Integer
          .parseInt(dadosExame.getCodMetodo())), st);

      StringBuilder buf = new StringBuilder();
      buf.append(" insert into examerequisicao ");
      buf.append("       (fil_codigo ");
      buf.append("       ,req_codigo ");
      buf.append("       ,exa_codigo ");
      buf.append("       ,mco_codigo ");
      buf.append("       ,exr_dataetqcoleta ");
      buf.append("       ,exr_situacao ");
      buf.append("       ,exr_excluido ");
      buf.append("       ,usr_codigo ");
      buf.append("       ,exr_data ");
      buf.append("       ,exr_vlrchexame ");
      buf.append("       ,exr_vlrexame ");
      buf.append("       ,exr_vlrmaterial ");
      buf.append("       ,exr_valorporte ");
      buf.append("       ,exr_valorcusto ");
      buf.append("       ,exr_porte ");
      buf.append("       ,exr_valoruco ");
      buf.append("       ,exr_valorchexamerepasse ");
      buf.append("       ,exr_valorchrepasse ");
      buf.append("       ,exr_valorporterepasse ");
      buf.append("       ,exr_valorcustorepasse ");
      buf.append("       ,exr_porterepasse ");
      buf.append("       ,exr_valorucorepasse ");
      buf.append("       ,exr_guia ");
      buf.append("       ,exr_validadeguia ");
      buf.append("       ,exr_codautorizacao ");
      buf.append("       ,exr_custosimples ");
      buf.append("       ,met_codigo ");
      buf.append("       ,exr_dataguia ");
      buf.append("       ,exr_datacoletar ");
      buf.append("       ,exr_datamaterial ");
      buf.append(" ) ");
      buf.append("     values (" + Variaveis.filialPadrao); // fil_codigo
      buf.append(" ," + codigoRequisicao); // req_codigo
      // getTextoSql without the flag may upper-case the exam code when the global upper-case
      // parameter is on.
      buf.append(" ," + getTextoSql(dadosExame.getCodigo())); // exa_codigo
      buf.append(" ," + dadosMaterial.getCodigo()); // mco_codigo
      buf.append(" ,null "); // exr_dataetqcoleta
      // Every imported exam is inserted with situation "F", while the log call below records "T".
      buf.append(" ," + getTextoSql("F")); // exr_situacao
      buf.append(",false "); // exr_excluido
      buf.append(" ," + getTextoSql(Variaveis.login, false)); // usr_codigo
      // exr_data uses the solicitation date with a time part, which is midnight because the date
      // was parsed from dd/MM/yyyy.
      buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataRequisicao), false)); // exr_data
      buf.append(" ," + dadosExame.getValorCH().doubleValue()); // exr_vlrchexame
      buf.append(" ," + dadosExame.getValorExame().doubleValue()); // exr_vlrexame
      buf.append(" ," + dadosExame.getValorMaterial().doubleValue()); // exr_vlrmaterial
      buf.append(" ," + dadosExame.getValorPorte().doubleValue()); // exr_valorporte
      buf.append(" ," + dadosExame.getCusto().doubleValue()); // exr_valorcusto
      buf.append(" ," + getTextoSql(dadosExame.getPorte())); // exr_porte
      buf.append(" ,0 "); // exr_valoruco
      buf.append(" ,0 "); // exr_valorchexamerepasse
      buf.append(" ,0 "); // exr_valorchrepasse
      buf.append(" ,0 "); // exr_valorporterepasse
      buf.append(" ,0 "); // exr_valorcustorepasse
      buf.append(" ,null "); // exr_porterepasse
      buf.append(" ,0 "); // exr_valorucorepasse
      buf.append(" ,null "); // exr_guia
      buf.append(" ,null "); // exr_validadeguia
      buf.append(" ,null "); // exr_codautorizacao
      buf.append(" ," + requisicaoService.valorExameCustoSimples(dadosExame.getCodigo(), dadosMaterial.getCodigo(), Variaveis.filialPadrao)); // exr_custosimples
      buf.append(" ," + (Funcoes.textoVazio(dadosExame.getCodMetodo()) ? "null" : dadosExame.getCodMetodo())); // met_codigo
      buf.append(" ," + getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataRequisicao))); // exr_dataguia
      buf.append(" ,null"); // exr_datacoletar
      buf.append(" ,null"); // exr_datamaterial
      buf.append(" ) ");
      int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
      // The situation log is written before the row count is checked and through a separate
      // Statement from Conexao.getStatement, not the shared st.
      DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(), Variaveis.filialPadrao, codigoRequisicao.toString(), dadosExame.getCodigo(), "" + dadosMaterial.getCodigo(), "T", true);
      // Only a successful insert enters the list, so a later duplicate mapping is skipped; an
      // insert affecting no row throws and ends the exam loop for this request.
      if (qtde > 0) {
        // Inserindo na lista do Evtevex para não permitir que um mesmo exame seja
        // inserido novamente.
        listaExamesEvtevex.add(dadosExameMaterialEvtevex);
      } else {
        throw new ThreadDaoException("O exame não foi inserido.\n" + exame.toString());
      }
    }
  }

  /**
   * Adds nothing for an empty list; otherwise a general heading error is added first and then one
   * error per unmapped code, so the heading repeats for every patient with problems and
   * imprimeErros prints it once.
   */
  private void addErroExame(ArrayList<Exception> erros, ArrayList<String> errosExame) {
    if (!errosExame.isEmpty()) {
      erros.add(new Exception("Nenhum exame localizado ou configurado com o(s) código(s) do Nefrodata"));
      for (String erroExame : errosExame) {
        erros.add(new Exception(erroExame));
      }
    }
  }

  private String inserePaciente(Statement st, DadosImportacaoNefrodata dados, TipoIdade idade, Date dataAux) throws Exception {
    String cpfPaciente = dados.getCpfPaciente();
    if (!Funcoes.textoVazio(cpfPaciente)) {
      // Dots, hyphens and slashes are removed so the CPF can be compared with the stored value,
      // which the query also strips of dots and hyphens.
      cpfPaciente = StringUtil.limpaString(cpfPaciente, new String[] { ".", "-", "/" });

      StringBuilder buf = new StringBuilder();
      buf.append(" select pac_codigo as codigo ");
      buf.append("   from paciente ");
      buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
      buf.append("   and length(trim(pac_cpf)) > 0 ");
      // Only patients of the current filial with a non-blank CPF are compared, and the first
      // matching row found is reused.
      buf.append("   and cast(trim(replace(replace(pac_cpf, '.', ''), '-', '')) as text) = ? ");

      PreparedStatement pstBusca = Conexao.getPreparedStatement(buf.toString());
      pstBusca.setString(1, cpfPaciente);
      ResultSet rs = pstBusca.executeQuery();
      if (rs.next()) {
        // Storing the found code on the bean makes the rest of this method take the update branch.
        dados.setCodigoPaciente(rs.getString("codigo"));
      }
    }

    // Birth date must be in dd/MM/yyyy; it is written below as a SQL date.
    Date dataNascimentoAux = Funcoes.getData("dd/MM/yyyy", dados.getDataNacimento());
    StringBuilder buf = new StringBuilder();
    // The parameter index is shared by both branches: the insert sets fil_codigo, pac_codigo and
    // pac_cpf at 1 to 3 so the common fields start at 4, while the update starts the common fields
    // at 1.
    int i = 1;
    PreparedStatement pst = null;
    if (Funcoes.textoVazio(dados.getCodigoPaciente())) {
      // A new patient receives the next value of the filial's patient sequence before the insert.
      dados.setCodigoPaciente(DBUtil.getSequencia(st, "paciente", Variaveis.filialPadrao));
      buf.append("  insert into paciente ");
      buf.append("        (fil_codigo ");
      buf.append("        ,pac_codigo ");
      buf.append("        ,pac_cpf");
      buf.append("        ,pac_nome ");
      buf.append("        ,pac_datanasc ");
      buf.append("        ,pac_sexo ");
      buf.append("        ,pac_senhaweb ");
      buf.append("        ,pac_anomes ");
      buf.append("        ,pac_idade ");
      buf.append("        ,pac_codigoapoiado ");
      buf.append("        ,pac_datahora ");
      buf.append("        ,usr_codigo ");
      buf.append("        ,pac_endereco ");
      buf.append("        ,pac_cep ");
      buf.append("        ,pac_estcivil ");
      buf.append("        ,pac_grpsangue ");
      buf.append("        ,pac_fatorrh ");
      buf.append("        ,pac_numeroendereco ");
      buf.append("        ,pac_complemento ");
      buf.append("        ,pac_tipologradouroendereco ");
      buf.append("        ,pac_rg");
      buf.append(" ) ");
      // 21 placeholders: the 3 key fields set just below plus the 18 common fields set after the
      // branch.
      buf.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
      pst = Conexao.getPreparedStatement(buf.toString());
      pst.setInt(i++, Integer.parseInt(Variaveis.filialPadrao)); // fil_codigo
      pst.setInt(i++, Integer.parseInt(dados.getCodigoPaciente())); // pac_codigo
      // The CPF is stored as read from the file, with its punctuation, not the cleaned value used
      // for the search.
      pst.setString(i++, dados.getCpfPaciente()); // pac_cpf
    } else {
      buf.append("  update paciente set ");
      buf.append("         pac_nome = ? ");
      buf.append("        ,pac_datanasc = ? ");
      buf.append("        ,pac_sexo = ? ");
      buf.append("        ,pac_senhaweb = ? ");
      buf.append("        ,pac_anomes = ? ");
      buf.append("        ,pac_idade = ? ");
      buf.append("        ,pac_codigoapoiado = ? ");
      buf.append("        ,pac_datahora = ? ");
      buf.append("        ,usr_codigo = ? ");
      buf.append("        ,pac_endereco = ? ");
      buf.append("        ,pac_cep = ? ");
      buf.append("        ,pac_estcivil = ? ");
      buf.append("        ,pac_grpsangue = ? ");
      buf.append("        ,pac_fatorrh = ? ");
      buf.append("        ,pac_numeroendereco = ? ");
      buf.append("        ,pac_complemento = ? ");
      buf.append("        ,pac_tipologradouroendereco = ? ");
      buf.append("        ,pac_rg = ? ");
      buf.append("   where fil_codigo = ").append(Variaveis.filialPadrao); // fil_codigo
      // The update is restricted to the patient found by CPF, identified by filial and code.
      buf.append("     and pac_codigo = ").append(dados.getCodigoPaciente()); // pac_codigo
      pst = Conexao.getPreparedStatement(buf.toString());
    }

    // Regra - O tamanho máximo permitido salvar o nome do paciente é de 80
    // caracteres.
    // Se registrar algum paciente com o número de caracteres maior que o permitido
    // vai acontecer um erro.

    String nomePaciente = dados.getNomePaciente();
    // Names longer than 80 characters are cut to the first 80, e.g. a 95-character name keeps
    // characters 0 to 79; the error message below still shows the full name.
    if (nomePaciente.length() > LIMITE_NOME) {
      nomePaciente = nomePaciente.substring(0, LIMITE_NOME);
    }

    pst.setString(i++, nomePaciente); // pac_nome
    pst.setDate(i++, new java.sql.Date(dataNascimentoAux.getTime())); // pac_datanasc
    pst.setString(i++, dados.getSexoPaciente()); // pac_sexo
    // A new web password is generated on every import, for new and for existing patients alike.
    pst.setString(i++, Funcoes.gerarSenhaWeb()); // pac_senhaweb
    pst.setString(i++, idade.getTipoIdade()); // pac_anomes
    pst.setInt(i++, idade.getQuantidade()); // pac_idade
    pst.setString(i++, dados.getProntuarioPaciente()); // pac_codigoapoiado
    pst.setDate(i++, new java.sql.Date(new Date().getTime())); // pac_datahora
    pst.setString(i++, Variaveis.login); // usr_codigo
    pst.setString(i++, dados.getEnderecoPaciente()); // pac_endereco
    // The CEP is stored exactly as read, without the hyphen used only for validation.
    pst.setString(i++, dados.getCepPaciente()); // pac_cep
    pst.setString(i++, estadoCivil(dados)); // pac_estcivil
    pst.setString(i++, dados.getGrupoSanguineoPaciente()); // pac_grpsangue
    pst.setString(i++, dados.getFatorRhPaciente()); // pac_fatorrh
    pst.setString(i++, dados.getNumeroLogradouro()); // pac_numeroendereco
    pst.setString(i++, dados.getComplemento()); // pac_complemento
    pst.setString(i++, dados.getTipoLogradouro()); // pac_tipologradouroendereco
    pst.setString(i++, dados.getIdentidadePaciente()); // pac_rg
    // An insert or update affecting no row throws, so the whole request is reported as failed.
    int qtde = pst.executeUpdate();
    if (qtde == 0) {
      throw new ThreadDaoException("O paciente \"" + dados.getNomePaciente() + "\" não foi inserido.\n" + dados.toString());
    }

    // The patient is exported for web access with its possibly new code before the code is
    // returned to insereRequisicao.
    Util.exportaWebPaciente(Variaveis.filialPadrao, dados.getCodigoPaciente().toString(), true, Conexao.getStatement());
    return dados.getCodigoPaciente();
  }

  /**
   * Maps the exact upper-case texts SOLTEIRO, CASADO, VIUVO, DIVORCIADO and OUTRO to S, C, V, D
   * and O; any other text, including a different case such as "Casado", becomes "I".
   */
  private String estadoCivil(DadosImportacaoNefrodata dados) {
    String estado = dados.getEstadoCivilPaciente();
    if (estado.equals("SOLTEIRO")) {
      return "S";
    }
    if (estado.equals("CASADO")) {
      return "C";
    }
    if (estado.equals("VIUVO")) {
      return "V";
    }
    if (estado.equals("DIVORCIADO")) {
      return "D";
    }
    if (estado.equals("OUTRO")) {
      return "O";
    }
    return "I";
  }

  /**
   * Shortcut that allows upper-casing, subject to the global parameter.
   */
  private static String getTextoSql(String texto) {
    return getTextoSql(texto, true);
  }

  /**
   * Turns text into a SQL literal: empty or null text becomes the unquoted word null, other text
   * is quoted after StringUtil.textoDB, upper-cased only when both the flag and
   * ParametrosGerais.getUpperCase() allow it.
   */
  private static String getTextoSql(String texto, boolean podeUtilizarUppercase) {
    if (Funcoes.textoVazio(texto)) {
      return "null";
    }

    if (podeUtilizarUppercase && ParametrosGerais.getUpperCase()) {
      return "'" + StringUtil.textoDB(texto.toString().toUpperCase()) + "'";
    } else {
      return "'" + StringUtil.textoDB(texto.toString()) + "'";
    }
  }

  private Integer getSequencialPaciente(Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    // The sequence name embeds the filial, e.g. filial 1 reads paciente_1_sequence.
    buf.append(" select nextval('paciente_").append(Variaveis.filialPadrao).append("_sequence') as codigo ");
    ResultSet rs = Conexao.executeQuery(st, buf.toString());
    if (rs.next()) {
      return rs.getInt("codigo");
    } else {
      throw new ThreadDaoException("Não foi possí\u00advel requisitar o sequencial para o paciente.");
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Events are told apart by source; the three buttons are the only sources registered to this
    // listener.
    if (e.getSource() == this.buttonImportar) {
      importaArquivo();
    } else if (e.getSource() == this.buttonFechar) {
      // Closing only hides the screen.
      setVisible(false);
    } else if (e.getSource() == buttonConfigurar) {
      configurar();
    }
  }

  /**
   * Abre a janela de configuração, onde são informados o convênio e o médico
   * usados na importação.
   */
  private void configurar() {
    // The dialog is prefilled with the current values so the user sees what is configured now.
    JanelaConfiguracaoImportacaoNefrodata janela = JanelaConfiguracaoImportacaoNefrodata.novaInstancia((Window) getTopLevelAncestor(), this.codigoConvenio, this.crmMedico,
        this.conselhoMedico, this.ufMedico);
    janela.setVisible(true);
    try {
      // Values are copied only when the dialog was confirmed; cancelling keeps the previous
      // configuration and the stored parameters untouched.
      if (janela.getOK()) {
        ConvenioVO convenioAux = janela.getConvenio();
        MedicoVO medicoAux = janela.getMedico();
        this.codigoConvenio = convenioAux.getCodigo().toString();
        this.crmMedico = medicoAux.getCrm();
        this.conselhoMedico = medicoAux.getConselho();
        this.ufMedico = medicoAux.getUf();
        // con and codlay are refreshed before saving so the exam lookup uses the layout of the
        // newly chosen convênio.
        carregarConvenio();

        gravarParametros();
      }
    } catch (ThreadDaoException e) {
      Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_ERRO);
    }
  }

  /**
   * Recarrega o bean e o layout do convênio configurado.
   */
  private void carregarConvenio() {
    // Both are cleared first, so a failed lookup leaves them null instead of keeping the old
    // convênio's layout.
    this.con = null;
    this.codlay = null;
    Map<String, Object> chaves = new HashMap<String, Object>();
    chaves.put("fil_codigo", Variaveis.filialPadrao);
    chaves.put("con_codigo", this.codigoConvenio);
    try {
      this.con = (ConvenioBean) new ConvenioService().getBean(chaves);
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do convênio.\n" + e.getMessage(), e.getStackTrace());
    }
    if (this.con != null) {
      // Computed only when the bean was loaded; otherwise codlay stays null.
      this.codlay = ExameUtil.getCodigoLayout(String.valueOf(this.con.getFilial().getCodigo()), String.valueOf(this.con.getCodigo()), this.con.getDestino().getCodigo());
    }
  }

  /**
   * Método responsável por carregar os parâmetros do usuário com a configuração
   * (convênio e médico) da importação.
   */
  private void carregarParametros() {
    if (ParametrosUsuarios.contemParametro(CONFIGURACAO)) {
      // The stored XML has a configuracao element with convenio, crm, conselho and uf children,
      // the same shape gravarParametros writes.
      String parametros = StringUtil.getValor(ParametrosUsuarios.getValor(CONFIGURACAO), "configuracao");
      this.codigoConvenio = StringUtil.getValor(parametros, "convenio");
      this.crmMedico = StringUtil.getValor(parametros, "crm");
      this.conselhoMedico = StringUtil.getValor(parametros, "conselho");
      this.ufMedico = StringUtil.getValor(parametros, "uf");
      // The convênio bean is looked up only when a code was stored; a lookup failure is shown to
      // the user and leaves con null.
      if (!Funcoes.textoVazio(this.codigoConvenio)) {
        Map<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", Variaveis.filialPadrao);
        chaves.put("con_codigo", this.codigoConvenio);
        try {
          this.con = (ConvenioBean) new ConvenioService().getBean(chaves);
        } catch (Exception e) {
          ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do convênio.\n" + e.getMessage(), e.getStackTrace());
        }
      }
      if (this.con != null) {
        this.codlay = ExameUtil.getCodigoLayout(String.valueOf(this.con.getFilial().getCodigo()), String.valueOf(this.con.getCodigo()), this.con.getDestino().getCodigo());
      }
    }
  }

  /**
   * Método que salva nos parâmetros do usuário a configuração (convênio e
   * médico) da importação.
   * 
   * @throws ThreadDaoException
   *           Causa Exception quando um erro ocorre durante o processamento.
   */
  private void gravarParametros() throws ThreadDaoException {
    // Builds the XML read back by carregarParametros; its element names must stay in step with
    // those read there.
    XMLStringBuilder xmlConfiguracao = new XMLStringBuilder();
    xmlConfiguracao.abrir("configuracao");
    xmlConfiguracao.escrever("convenio", this.codigoConvenio);
    xmlConfiguracao.escrever("crm", this.crmMedico);
    xmlConfiguracao.escrever("conselho", this.conselhoMedico);
    xmlConfiguracao.escrever("uf", this.ufMedico);
    try {
      // Closing the root is the step that can fail; the failure is rethrown as ThreadDaoException,
      // which configurar shows as an error message.
      xmlConfiguracao.fechar("configuracao");
    } catch (XMLStringBuilderException e) {
      throw new ThreadDaoException("Não foi possível montar xml da configuração da importação.");
    }

    ParametrosUsuarios.setValor(CONFIGURACAO, xmlConfiguracao.getXML());
  }

  @Override
  public void threadIniciada(EventObject e) {
    // Both callbacks share controlaCampos, so start and end of the worker only differ in the flag
    // value.
    this.isExecutando = true;
    controlaCampos();
  }

  @Override
  public void threadFinalizada(EventObject e) {
    this.isExecutando = false;
    controlaCampos();
  }

  /**
   * Configurar is not disabled, only Importar and Fechar.
   */
  private void controlaCampos() {
    boolean enabled = !this.isExecutando;
    this.buttonFechar.setEnabled(enabled);
    this.buttonImportar.setEnabled(enabled);
  }

  /**
   * Método responsável por fazer a conversão de códigos que o Nefrodata utilizou
   * para definir o exame, Com o objetivo de encontrar o mesmo exame no sistema do
   * Laboratório Evtevex. Atua na compatibilidade das faixas etárias para o exame
   * selecionado.
   * 
   * @param st
   *          Variável de manipulação do Banco de Dados
   * @param codigoExameNefrodata
   *          Código correspondente ao Nefrodata
   * @param idade
   *          Variável de referência {@link TipoIdade}
   * @return DadosExameMaterial de acordo com as idades descritas no exame. Retorna
   *         nulo quando o exame não é encontrado, adicionando a descrição em
   *         errosCodDescricao.
   * @throws Exception
   *           Causa Exception quando um erro ocorre durante o processamento.
   */
  private DadosExameMaterial getExameMatColeta(Statement st, String codigoExameNefrodata, TipoIdade idade, ArrayList<String> errosCodDescricao) throws Exception {
    // An empty code throws at once instead of being collected with the other unmapped codes, so it
    // interrupts the validation of all patients.
    if (Funcoes.textoVazio(codigoExameNefrodata)) {
      throw new ThreadDaoException("O código do exame no Nefrodata não foi informado.\n---> " + codigoExameNefrodata);
    }

    StringBuilder buf = new StringBuilder();
    // Candidate exam/material pairs of the current filial whose layout method text contains
    // <pai>code</pai>, filtered to age bands that contain the patient's age in the same unit or
    // that start at 0; the conditions on c in the WHERE clause drop rows without a method row.
    buf.append(" select b.lay_codigo ");
    buf.append("       ,a.emc_default ");
    buf.append("       ,c.ela_idadeini, c.ela_idadefim, c.ela_idadeinitipo, c.ela_idadefimtipo ");
    buf.append("       ,b.ela_padrao ");
    buf.append("       ,a.exa_codigo as codigoExame ");
    buf.append("       ,a.mco_codigo as codigoMaterial ");
    buf.append("   from examematcoleta a ");
    buf.append("   join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
    buf.append("   left join examelayoutmetodo c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
    buf.append("         and b.mco_codigo = c.mco_codigo and b.ela_idadeini = c.ela_idadeini and b.ela_idadefim = c.ela_idadefim ");
    buf.append("         and b.ela_idadeinitipo = c.ela_idadeinitipo and b.ela_idadefimtipo = c.ela_idadefimtipo and b.lay_codigo = c.lay_codigo ");
    buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
    // Age quantity and unit are concatenated into the SQL; for a patient of 45 years the band must
    // have ela_idadeini at most 45, ela_idadefim at least 45 and both unit columns equal to the
    // age unit.
    buf.append("    and ((c.ela_idadeini <= ").append(idade.getQuantidade());
    buf.append("         and c.ela_idadefim >= ").append(idade.getQuantidade());
    buf.append("         and c.ela_idadeinitipo = '").append(idade.getTipoIdade()).append("' ");
    buf.append("         and c.ela_idadefimtipo = '").append(idade.getTipoIdade()).append("') ");
    buf.append("         or (c.ela_idadeini = 0 and c.ela_idadefim >= 0))");
    // ilike makes the match case-insensitive, and the tags around the code keep "01" from matching
    // inside "<pai>010</pai>".
    buf.append("    and c.elm_exportartexto ilike '%<pai>").append(StringUtil.textoDB(codigoExameNefrodata)).append("</pai>%'");
    buf.append("    and c.elm_exportartexto is not null ");
    buf.append("    and c.elm_exportartexto <> '' ");
    // Rows of the default material come first.
    buf.append("  order by  a.emc_default desc");

    ResultSet rs = Conexao.executeQuery(st, buf.toString());
    int linha = 0;
    int linhaPadrao = 0;
    boolean padrao = false;
    boolean matPadrao = false;
    // The loop visits every row and remembers the row number of the last one that qualifies, so
    // later qualifying rows win; e.g. row 1 of a default material with another layout and row 2
    // with codlay's layout both qualify, and row 2 is kept.
    boolean continuar = rs.next();
    boolean isFinalizado = false;
    while (continuar) {
      padrao = rs.getBoolean("ela_padrao");
      matPadrao = rs.getBoolean("emc_default");

      int idIni = rs.getInt("ela_idadeini");
      int idFin = rs.getInt("ela_idadefim");
      String tpIni = rs.getString("ela_idadeinitipo");
      String tpFin = rs.getString("ela_idadefimtipo");

      boolean interValido = ExameUtil.intervaloValido(idIni, idFin, tpIni, tpFin, idade.getTipoIdade(), idade.getQuantidade());
      boolean idadeZero = (idIni == 0) && (idFin == 0);

      // A row qualifies when it is an all-ages band (0 to 0) and nothing was chosen yet, or when
      // its band contains the age according to ExameUtil.intervaloValido and it either has the
      // configured layout or belongs to the default material.
      if ((idadeZero && linha == 0) || (interValido && (((codlay != null) && codlay.equals(rs.getString("lay_codigo"))) || matPadrao))) {
        linha = rs.getRow();
        // For a row with the configured layout this only checks whether more rows exist; when none
        // remain the loop ends, otherwise the cursor is put back and the normal advance below
        // continues.
        if ((codlay != null) && (codlay.equals(rs.getString("lay_codigo")))) {
          if (!rs.next()) {
            continuar = false;
          }
        }
        // getRow and absolute need a ResultSet that supports repositioning; the cursor is restored
        // so the next advance starts right after the chosen row.
        rs.absolute(linha);
      }
      if (continuar) {
        continuar = rs.next();
      }
    }

    // The chosen row is read again to return its exam and material codes.
    if (linha > 0) {
      rs.absolute(linha);
      return new DadosExameMaterial(rs.getString("codigoExame"), rs.getInt("codigoMaterial"));
    }

    // Without a match, the message names the exam and the patient's age when the code is known,
    // e.g. ' - "016" (Creatinina) no Modelo com faixa etária de 45 anos '; an unknown code gives '
    // - "999" Exame com código desconhecido'.
    String descricaoExame = "Exame com código desconhecido";
    if (this.examesNefroData.containsKey(codigoExameNefrodata)) {
      descricaoExame = "(" + this.examesNefroData.get(codigoExameNefrodata) + ")";
      descricaoExame += " no Modelo com faixa etária de " + idade.getQuantidade();
      if (idade.getTipoIdade().equalsIgnoreCase("A")) {
        // Plural only above 1, so an age of 0 or 1 uses the singular word; a unit other than A, M
        // or D adds no word.
        descricaoExame += idade.getQuantidade() > 1 ? " anos " : " ano ";
      } else if (idade.getTipoIdade().equalsIgnoreCase("M")) {
        descricaoExame += idade.getQuantidade() > 1 ? " meses " : " mês ";
      } else if (idade.getTipoIdade().equalsIgnoreCase("D")) {
        descricaoExame += idade.getQuantidade() > 1 ? " dias " : " dia ";
      }
    }

    errosCodDescricao.add(" - \"" + codigoExameNefrodata + "\" " + descricaoExame);

    // null signals the failure; the message was already added to errosCodDescricao for
    // addErroExame.
    return null;
  }

  /**
   * Modal-style configuration form that resolves a convênio by code and a doctor by conselho, UF
   * and CRM, and exposes the resolved objects through getConvenio and getMedico once confirmed.
   */
  static class JanelaConfiguracaoImportacaoNefrodata extends AbstractDialogoOKCancelar {
    /**
     * Both fields accept only integers, so a CRM must be numeric to be typed here.
     */
    private TTextField textConvenio = new TTextField(10, TTextField.INTEIRO);
    private TTextField textCrmMedico = new TTextField(10, TTextField.INTEIRO);

    private JComboBox comboConselhos = new JComboBox(ConstantesGerais.CONSELHOS);
    private JComboBox comboUfs = new JComboBox(ConstantesGerais.ESTADOS);

    private JLabel labelConvenio = new JLabel("Convênio:");
    private JLabel labelMedico = new JLabel("Médico:");

    private JLabel labelVlrConvenio = new JLabel();
    private JLabel labelVlrMedico = new JLabel();

    private JButton buttonConvenio = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    private JButton buttonMedico = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);

    /**
     * Values received from the screen, used only by carregaDados to prefill the form.
     */
    private String codigoConvenio = null;
    private String crmMedico = null;
    private String conselhoMedico = null;
    private String ufMedico = null;

    /**
     * Resolved objects returned to configurar; OK is accepted only when both are non-null.
     */
    private ConvenioVO convenioAux = null;
    private MedicoVO medicoAux = null;

    /**
     * Método responsável por criar uma nova instância da formular de configuração.
     * 
     * @param pai
     * @param codigoConvenio
     * @param crmMedico
     * @param conselhoMedico
     * @param ufMedico
     * @return JanelaConfiguracaoImportacaoNefrodata Instância da formulário de
     *         configuração.
     */
    public static JanelaConfiguracaoImportacaoNefrodata novaInstancia(Window pai, String codigoConvenio, String crmMedico, String conselhoMedico, String ufMedico) {
      // The parent window type chooses the matching constructor; a parent that is neither a Frame
      // nor a Dialog yields null.
      if (pai instanceof Frame) {
        return new JanelaConfiguracaoImportacaoNefrodata((Frame) pai, codigoConvenio, crmMedico, conselhoMedico, ufMedico);
      } else if (pai instanceof Dialog) {
        return new JanelaConfiguracaoImportacaoNefrodata((Dialog) pai, codigoConvenio, crmMedico, conselhoMedico, ufMedico);
      }
      return null;
    }

    /**
     * Construtor da classe
     * 
     * @param pai
     * @param codigoConvenio
     * @param crmMedico
     * @param conselhoMedico
     * @param ufMedico
     */
    private JanelaConfiguracaoImportacaoNefrodata(Dialog pai, String codigoConvenio, String crmMedico, String conselhoMedico, String ufMedico) {
      super(pai, "Configurações de importação");
      // The values are stored before montaTela because montaTela ends with carregaDados, which
      // reads them.
      this.codigoConvenio = codigoConvenio;
      this.crmMedico = crmMedico;
      this.conselhoMedico = conselhoMedico;
      this.ufMedico = ufMedico;
      montaTela();
    }

    private JanelaConfiguracaoImportacaoNefrodata(Frame pai, String codigoConvenio, String crmMedico, String conselhoMedico, String ufMedico) {
      super(pai, "Configurações de importação");
      this.codigoConvenio = codigoConvenio;
      this.crmMedico = crmMedico;
      this.conselhoMedico = conselhoMedico;
      this.ufMedico = ufMedico;
      montaTela();
    }

    /**
     * Configura tela
     */
    private void montaTela() {
      // Row 0 holds the convênio label, code field, search button and name label; row 1 holds the
      // doctor label, conselho combo, UF combo, CRM field, search button and name label.
      JPanel panelCentral = getPanelCentral();
      panelCentral.setLayout(new GridBagLayout());

      ScreenUtil.setBorda(new JComponent[] { labelVlrConvenio, labelVlrMedico }, new TitledBorder(""));

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.fill = GridBagConstraints.NONE;
      c.gridheight = 1;
      c.gridwidth = 1;
      c.gridx = 0;
      c.gridy = 0;
      c.insets = new Insets(1, 1, 0, 0);
      c.weightx = 0;
      c.weighty = 0;
      // Convênio
      labelConvenio.setDisplayedMnemonic('o');
      labelConvenio.setLabelFor(textConvenio);
      panelCentral.add(labelConvenio, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      textConvenio.setMinimumSize(new Dimension(70, 20));
      textConvenio.setPreferredSize(new Dimension(70, 20));
      panelCentral.add(textConvenio, c);
      c.gridx++;
      c.fill = GridBagConstraints.NONE;
      panelCentral.add(buttonConvenio, c);
      c.gridx++;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1;
      // The convênio name label spans four cells so it reaches the right edge like the doctor name
      // label below.
      c.gridwidth = 4;
      c.insets = new Insets(1, 1, 0, 1);
      labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
      labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
      panelCentral.add(labelVlrConvenio, c);

      // Médico
      c.gridy++;
      c.gridx = 0;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      c.gridwidth = 1;
      c.insets = new Insets(1, 1, 0, 0);
      labelMedico.setDisplayedMnemonic('M');
      labelMedico.setLabelFor(comboConselhos);
      panelCentral.add(labelMedico, c);
      c.gridx++;
      comboConselhos.setMinimumSize(new Dimension(70, 20));
      comboConselhos.setPreferredSize(new Dimension(70, 20));
      panelCentral.add(comboConselhos, c);
      c.gridx++;
      c.gridwidth = 2;
      comboUfs.setMinimumSize(new Dimension(50, 20));
      comboUfs.setPreferredSize(new Dimension(50, 20));
      panelCentral.add(comboUfs, c);
      c.gridx = c.gridx + 2;
      c.gridwidth = 1;
      textCrmMedico.setMinimumSize(new Dimension(70, 20));
      textCrmMedico.setPreferredSize(new Dimension(70, 20));
      panelCentral.add(textCrmMedico, c);
      c.gridx++;
      panelCentral.add(buttonMedico, c);
      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      labelVlrMedico.setMinimumSize(new Dimension(20, 20));
      labelVlrMedico.setPreferredSize(new Dimension(20, 20));
      c.insets = new Insets(1, 1, 0, 1);
      panelCentral.add(labelVlrMedico, c);

      textConvenio.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
          // F2 in the code field opens the same search as the button next to it.
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            pesquisaConvenio();
          }
        }
      });
      textConvenio.addFocusListener(new FocusAdapter() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void focusLost(FocusEvent e) {
          // Clearing the field also clears the resolved convênio, so OK is refused until another
          // one is chosen.
          if (Funcoes.textoVazio(textConvenio)) {
            labelVlrConvenio.setText("");
            convenioAux = null;
          } else {
            buscaConvenio(Variaveis.filialPadrao, textConvenio.getText());
          }
        }
      });
      textCrmMedico.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            pesquisaMedico();
          }
        }
      });
      textCrmMedico.addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          if (Funcoes.textoVazio(textCrmMedico)) {
            labelVlrMedico.setText("");
            medicoAux = null;
          } else {
            // The doctor is looked up with the conselho and UF selected at the moment focus leaves
            // the CRM field.
            buscaMedico(Variaveis.filialPadrao, textCrmMedico.getText(), comboUfs.getSelectedItem().toString(), comboConselhos.getSelectedItem().toString());
          }
        }
      });

      setSize(530, 116);
      setResizable(false);
      ScreenUtil.centralizar(this);
      // Runs after all components exist, since the lookups write into the fields and labels.
      carregaDados();

      ScreenUtil.requisitarFoco(textConvenio);
    }

    private void carregaDados() {
      // Reset first so a missing or failed lookup of the saved values leaves no resolved object.
      convenioAux = null;
      buscaConvenio(Variaveis.filialPadrao, codigoConvenio);
      medicoAux = null;
      buscaMedico(Variaveis.filialPadrao, crmMedico, ufMedico, conselhoMedico);
    }

    private void buscaConvenio(String filial, String codigoConvenio) {
      // An empty code does nothing, keeping the current object and label as they are.
      if (!Funcoes.textoVazio(codigoConvenio)) {
        try {
          convenioAux = (ConvenioVO) new ConvenioService().getVO(filial, codigoConvenio);
        } catch (Exception e) {
          ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do convênio.", e.getStackTrace());
        }
        // A failed lookup keeps whatever convenioAux held before; a lookup returning null shows
        // "Não cadastrado" and leaves it null.
        if (convenioAux != null) {
          textConvenio.setText(convenioAux.getCodigo().toString());
          labelVlrConvenio.setText(convenioAux.getFantasia());
        } else {
          labelVlrConvenio.setText("Não cadastrado");
        }
      }
    }

    /**
     * Método responsável por procurar o Médico{@link MedicoVO} para realizar a
     * conversão dos dados inseridos na tela para inserir no sistema.
     * 
     * @param filial
     *          Filial atual que está logada
     * @param crmMedico
     *          CRM do médico
     * @param ufMedico
     *          do médico
     * @param conselhoMedico
     *          usado pelo médico
     */
    private void buscaMedico(String filial, String crmMedico, String ufMedico, String conselhoMedico) {
      // A doctor is looked up only when CRM, conselho and UF are all filled; otherwise the current
      // object and label stay unchanged.
      if (!Funcoes.textoVazio(crmMedico) && !Funcoes.textoVazio(conselhoMedico) && !Funcoes.textoVazio(ufMedico)) {
        LinkedHashMap<String, Object> chaves = new LinkedHashMap<String, Object>();
        chaves.put("fil_codigo", filial);
        chaves.put("med_crm", crmMedico);
        chaves.put("med_uf", ufMedico);
        chaves.put("med_conselho", conselhoMedico);
        try {
          this.medicoAux = (MedicoVO) new MedicoService().getVO(chaves);
        } catch (ThreadDaoException e) {
          ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do médico.", e.getStackTrace());
        }
        // The form is overwritten with the stored doctor's values so the combos and field show
        // exactly what will be used.
        if (this.medicoAux != null) {
          this.comboConselhos.setSelectedItem(this.medicoAux.getConselho());
          this.comboUfs.setSelectedItem(this.medicoAux.getUf());
          this.textCrmMedico.setText(this.medicoAux.getCrm());
          this.labelVlrMedico.setText(this.medicoAux.getNome());
        } else {
          this.labelVlrMedico.setText("Não cadastrado");
        }
      }
    }

    /**
     * Valida os campos informados
     * 
     * @return boolean
     * @see {@link ImportarRequisicaoNefrodataAcd.validaConfiguracoes()}
     */
    private boolean validaCampos() {
      // Only resolved objects count; text typed in the fields without a successful lookup does not
      // satisfy the check.
      if (this.convenioAux == null) {
        return false;
      }
      if (this.medicoAux == null) {
        return false;
      }
      return true;
    }

    @Override
    protected boolean acaoOk() {
      return validaCampos();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The base class handles its own buttons first; the two search buttons are handled here.
      super.actionPerformed(e);
      if (e.getSource() == this.buttonConvenio) {
        pesquisaConvenio();
      } else if (e.getSource() == this.buttonMedico) {
        pesquisaMedico();
      }
    }

    private void pesquisaConvenio() {
      // A null result, when the search is closed without a choice, keeps the current convênio.
      ConvenioVO convenio = (ConvenioVO) new ConvenioService().pesquisaVO(this, new ConvenioVO(), "Pesquisando convênios", false);
      if (convenio != null) {
        this.convenioAux = convenio;
        this.textConvenio.setText(convenio.getCodigo().toString());
        this.labelVlrConvenio.setText(convenio.getFantasia());
      }
    }

    private void pesquisaMedico() {
      // A chosen doctor fills conselho, UF and CRM at once, so the three always match the resolved
      // object.
      MedicoVO medico = (MedicoVO) new MedicoService().pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", false);
      if (medico != null) {
        this.medicoAux = medico;
        this.comboConselhos.setSelectedItem(medico.getConselho());
        this.comboUfs.setSelectedItem(medico.getUf());
        this.textCrmMedico.setText(medico.getCrm());
        this.labelVlrMedico.setText(medico.getNome());
      }
    }

    /**
     * Read by configurar after OK together with getMedico.
     */
    public ConvenioVO getConvenio() {
      return this.convenioAux;
    }

    public MedicoVO getMedico() {
      return this.medicoAux;
    }
  }
}
