/*
 * A modal dialog for testing a serial link by hand. The user types text in which bracketed tokens
 * such as [STX] stand for control characters. sendCommands turns those tokens into raw characters
 * and writes them through a PortaCOM. Incoming data is turned back into tokens and appended to the
 * report area. The port is opened lazily by loadSerialCfg with the settings given to the
 * constructor, and stays open until Fechar or the checkbox closes it. Devices read from the
 * database can fill the command area with their sample request or result, shown in token form so
 * it can be edited and sent.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListener;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListener;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * The dialog listens to its own buttons, to port data events and to soft-handshake characters, so
 * actionPerformed, dataChanged and handShakeCharReceived are its three entry points.
 */
public class CommunicationTest extends JDialog
        implements ActionListener, DataChangedListener, SoftHandShakeListener {

    /**
     * These six values are kept only to be passed to PortaCOM.open and setSerialPortParams
     * whenever loadSerialCfg builds a new port.
     */
    private String portName;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;
    private int flowControl;
    //constantes para entrada de comandos
    private String sNUL = "[NUL]";
    /**
     * Each token string has four roles: button label, the text that button appends, a token
     * accepted case-insensitively by parseStringToConstant, and the text that parseMessage emits.
     * Editing one value changes all four together.
     */
    private String sSOH = "[SOH]";
    private String sSTX = "[STX]";
    private String sETX = "[ETX]";
    private String sEOT = "[EOT]";
    private String sENQ = "[ENQ]";
    private String sACK = "[ACK]";
    private String sLF = "[LF]";
    private String sCR = "[CR]";
    private String sDLE = "[DLE]";
    private String sDC1 = "[DC1]";
    private String sNAK = "[NAK]";
    private String sSYN = "[SYN]";
    private String sETB = "[ETB]";
    private String sCAN = "[CAN]";
    private String sSP = "[SP]";
    private String sDEL = "[DEL]";
    private String sLINE = "[LINE]";
    private String sFD = "[FD]";
    private String sEB = "[EB]";
    //constantes de controle da tabela ASCII
    private final static char NUL = 0x00;
    /**
     * Each character pairs with the token of the same suffix. parseStringToConstant maps a token
     * to its character and parseMessage maps the character back.
     */
    private final static char SOH = 0x01;
    private final static char STX = 0x02;
    private final static char ETX = 0x03;
    private final static char EOT = 0x04;
    private final static char ENQ = 0x05;
    private final static char ACK = 0x06;
    private final static char LF = 0x0A;
    private final static char CR = 0x0D;
    private final static char DLE = 0x10;
    private final static char DC1 = 0x11;
    private final static char NAK = 0x15;
    private final static char SYN = 0x16;
    private final static char ETB = 0x17;
    private final static char CAN = 0x18;
    private final static char EB = 0x1C;
    private final static char SP = 0x20;
    private final static char DEL = 0x7F;
    /**
     * LINE is the two characters CR then LF. Sending [LINE] writes both, and parseMessage turns a
     * CR directly followed by LF back into a single [LINE].
     */
    private final static String LINE = new StringBuilder("").append(CR).append(LF).toString();
    private final static char FD = 0xFD;
    //componentes visuais
    private JPanel pnlAparelho = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JLabel lblAparelho = new JLabel("Aparelho");
    private JComboBox cbxAparelho = new JComboBox();
    /**
     * Both sample buttons call loadTesteAparelho; the flag passed decides whether the request or
     * the result sample is shown.
     */
    private JButton btnRequisicao = ComponenteFactory.novoJButton("Requisicao", 'R', this);
    private JButton btnResultado = ComponenteFactory.novoJButton("Resultado", 'L', this);
    //commandos para envio
    private JPanel pnlCommand = new JPanel(new BorderLayout());
    private JTextArea txtCommand = new JTextArea();
    private JScrollPane srcCommand = new JScrollPane(txtCommand);
    private JPanel pnlCommandButtons = new JPanel();
    private JButton btnSend = ComponenteFactory.novoJButton("Enviar", 'E', this);
    private JButton btnClearCommand = ComponenteFactory.novoJButton("Limpar", 'L', this);
    //areas de retorno
    private JLabel lblReport = new JLabel("Retorno");
    private JPanel pnlReport = new JPanel(new BorderLayout());
    private JPanel pnlReportButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JTextArea txtReport = new JTextArea();
    private JScrollPane srcReport = new JScrollPane(txtReport);
    private JCheckBox chkPortaAberta = ComponenteFactory.novoJCheckBox("Manter Porta Aberta", this);
    private JButton btnSave = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private JButton btnClose = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JButton btnClearReport = ComponenteFactory.novoJButton("Limpar", 'I', this);
    //botoes para comandos de controle da tabela ASCII
    private JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
    /**
     * The label of each control button is also the text it appends to the command area, so the
     * token typed by a click always matches what the parser expects.
     */
    private JButton btnNUL = ComponenteFactory.novoJButton(this.sNUL, '0', this);
    private JButton btnSOH = ComponenteFactory.novoJButton(this.sSOH, '0', this);
    private JButton btnSTX = ComponenteFactory.novoJButton(this.sSTX, '0', this);
    private JButton btnETX = ComponenteFactory.novoJButton(this.sETX, '0', this);
    private JButton btnEOT = ComponenteFactory.novoJButton(this.sEOT, '0', this);
    private JButton btnENQ = ComponenteFactory.novoJButton(this.sENQ, '0', this);
    private JButton btnACK = ComponenteFactory.novoJButton(this.sACK, '0', this);
    private JButton btnLF = ComponenteFactory.novoJButton(this.sLF, '0', this);
    private JButton btnCR = ComponenteFactory.novoJButton(this.sCR, '0', this);
    private JButton btnDLE = ComponenteFactory.novoJButton(this.sDLE, '0', this);
    private JButton btnDC1 = ComponenteFactory.novoJButton(this.sDC1, '0', this);
    private JButton btnNAK = ComponenteFactory.novoJButton(this.sNAK, '0', this);
    private JButton btnSYN = ComponenteFactory.novoJButton(this.sSYN, '0', this);
    private JButton btnETB = ComponenteFactory.novoJButton(this.sETB, '0', this);
    private JButton btnCAN = ComponenteFactory.novoJButton(this.sCAN, '0', this);
    private JButton btnSP = ComponenteFactory.novoJButton(this.sSP, '0', this);
    private JButton btnDEL = ComponenteFactory.novoJButton(this.sDEL, '0', this);
    private JButton btnLINE = ComponenteFactory.novoJButton(this.sLINE, '0', this);
    private JButton btnFD = ComponenteFactory.novoJButton(this.sFD, '0', this);
    private JButton btnEB = ComponenteFactory.novoJButton(this.sEB, '0', this);
    //
    private ArrayList<Aparelho> aparelhos;
    /**
     * Stays null until the first loadSerialCfg. It is replaced by a new PortaCOM each time
     * loadSerialCfg finds it not open.
     */
    private PortaCOM porta;

    /**
     * Lays out the dialog and loads the device list from the database. No port is opened here;
     * that waits for a send or for the checkbox.
     */
    public CommunicationTest(JFrame owner, String portName,
            int baudRate, int dataBits, int stopBits, int parity, int flowControl) {
        super(owner);
        //configuracao basica do form
        this.setModal(true);
        this.setTitle("Teste de Comunicação");
        this.setLayout(new BorderLayout());

        //inicializao dos parametros de comunicacao
        this.portName = portName;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        this.flowControl = flowControl;

        //montagem dos componentes
        this.configComboAparelho();
        this.pnlAparelho.add(lblAparelho);
        this.pnlAparelho.add(cbxAparelho);
        this.pnlAparelho.add(btnRequisicao);
        this.pnlAparelho.add(btnResultado);
        this.srcCommand.setPreferredSize(new Dimension(300, 100));
        this.pnlCommand.add(pnlAparelho, BorderLayout.NORTH);
        this.pnlCommand.add(srcCommand, BorderLayout.CENTER);
        this.pnlCommandButtons.setPreferredSize(new Dimension(100, 50));
        // With a null layout, btnSend and btnClearCommand are placed only by the setBounds calls
        // below. Without those calls they would have zero size and not be seen.
        this.pnlCommandButtons.setLayout(null);
        this.pnlCommandButtons.add(this.btnSend);
        this.pnlCommandButtons.add(this.btnClearCommand);
        this.btnSend.setBounds(10, 10, 80, 24);
        this.btnClearCommand.setBounds(10, 40, 80, 24);
        this.pnlCommand.add(pnlCommandButtons, BorderLayout.EAST);
        //
        this.pnlButtons.add(this.btnNUL);
        this.pnlButtons.add(this.btnSOH);
        this.pnlButtons.add(this.btnSTX);
        this.pnlButtons.add(this.btnETX);
        this.pnlButtons.add(this.btnEOT);
        this.pnlButtons.add(this.btnENQ);
        this.pnlButtons.add(this.btnACK);
        this.pnlButtons.add(this.btnLF);
        this.pnlButtons.add(this.btnCR);
        this.pnlButtons.add(this.btnDLE);
        this.pnlButtons.add(this.btnDC1);
        this.pnlButtons.add(this.btnNAK);
        this.pnlButtons.add(this.btnSYN);
        this.pnlButtons.add(this.btnETB);
        this.pnlButtons.add(this.btnCAN);
        this.pnlButtons.add(this.btnSP);
        this.pnlButtons.add(this.btnDEL);
        this.pnlButtons.add(this.btnLINE);
        this.pnlButtons.add(this.btnFD);
        this.pnlButtons.add(this.btnEB);
        this.pnlCommand.add(pnlButtons, BorderLayout.SOUTH);
        this.add(pnlCommand, BorderLayout.NORTH);

        srcReport.setPreferredSize(new Dimension(400, 250));
        this.pnlReportButton.add(chkPortaAberta);
        this.pnlReportButton.add(this.btnClearReport);
        this.pnlReportButton.add(this.btnSave);
        this.pnlReportButton.add(this.btnClose);
        this.pnlReport.add(this.lblReport, BorderLayout.NORTH);
        this.pnlReport.add(this.srcReport, BorderLayout.CENTER);
        this.pnlReport.add(this.pnlReportButton, BorderLayout.SOUTH);
        this.add(pnlReport, BorderLayout.CENTER);

        // FlowLayout wraps the control buttons onto more rows as the dialog narrows, so the panel
        // height is recomputed on every resize to keep every row visible.
        this.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                calcSizePanels();
            }
        });

        this.setPreferredSize(new Dimension(600, 450));
        pack();
        this.setLocationRelativeTo(owner);
        // Called after pack because calcSizePanels reads the dialog and button sizes, which are
        // only real once the dialog has been laid out.
        this.calcSizePanels();
    }

    /**
     * Estimates the wrapped row count from the first button's width times the number of buttons,
     * treating all buttons as about that wide. Example: 20 buttons of 55 px give 1100 px; in a 600
     * px dialog that is 1100/600+1 = 2 rows. With 25 px buttons the height is 2*25 + 2*4 = 58 px,
     * 4 px of spacing per row.
     */
    private void calcSizePanels() {
        Dimension size = this.getSize();
        int sizeButton = this.btnNUL.getSize().width * this.pnlButtons.getComponentCount();
        int linhas = (sizeButton / size.width) + 1;
        int alturaLinhas = (this.btnNUL.getSize().height * linhas) + (linhas * 4);
        size = new Dimension(size.width, alturaLinhas);
        this.pnlButtons.setPreferredSize(size);
    }

    //metodos da classe ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {
        //fechar formulario
        if (e.getSource() == this.btnClose) {
            // porta is null if nothing has been sent and the checkbox was never ticked, hence the
            // check before closing.
            if (this.porta != null) {
                if (this.porta.isOpened()) {
                    this.porta.close();
                }
            }
            // Only hides the dialog. Because it is modal, this returns control to whoever called
            // setVisible(true).
            this.setVisible(false);
        } else if (e.getSource() == this.btnClearCommand) { //limpar comand
            this.txtCommand.setText("");
        } else if (e.getSource() == this.btnClearReport) { //limpar report
            this.txtReport.setText("");
        } else if (e.getSource() == this.btnSave) { //salvar o form
            // Saves only non-blank report text. The file gets the rendered tokens as shown on
            // screen, not the raw bytes received.
            if (this.txtReport.getText() != null && this.txtReport.getText().trim().length() > 0) {
                JFileChooser file = ComponenteFactory.novoJFileChooser();
                FileFilter flt = ComponenteFactory.novoFileFilter("Informe o arquivo a ser gerado", "txt");
                file.setFileFilter(flt);
                if (file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        StringUtil.escreverArquivoTexto(file.getSelectedFile().getAbsolutePath(), this.txtReport.getText());
                    } catch (Exception ex) {
                        Funcoes.mensagem(this, "Não foi possível gravar o arquivo.\nMensagem: " + ex.getMessage(),
                                Funcoes.MENSAGEM_ERRO);
                    }
                }
            }
        } else if (e.getSource() == this.chkPortaAberta) {
            //manter porta aberta
            if (this.chkPortaAberta.isSelected()) { //carrega as configuracoes de porta
                // Ticking the box opens the port at once, so incoming data is shown even before
                // anything is sent.
                this.loadSerialCfg();
            } else { //fecha a porta
                this.porta.close();
            }
        } else if (e.getSource() == this.btnSend) { //enviar commandos
            this.sendCommands();
        } else if (e.getSource() == this.btnRequisicao) { //testar o equipamento escolhido
            this.loadTesteAparelho(false);
        } else if (e.getSource() == this.btnResultado) { //testar o equipamento escolhido
            this.loadTesteAparelho(true);
        } else if (e.getSource() == this.btnNUL) {
            this.txtCommand.append(sNUL);
        } else if (e.getSource() == this.btnSOH) {
            this.txtCommand.append(sSOH);
        } else if (e.getSource() == this.btnSTX) {
            this.txtCommand.append(sSTX);
        } else if (e.getSource() == this.btnETX) {
            this.txtCommand.append(sETX);
        } else if (e.getSource() == this.btnEOT) {
            this.txtCommand.append(sEOT);
        } else if (e.getSource() == this.btnENQ) {
            this.txtCommand.append(sENQ);
        } else if (e.getSource() == this.btnACK) {
            this.txtCommand.append(sACK);
        } else if (e.getSource() == this.btnLF) {
            this.txtCommand.append(sLF);
        } else if (e.getSource() == this.btnCR) {
            this.txtCommand.append(sCR);
        } else if (e.getSource() == this.btnDLE) {
            this.txtCommand.append(sDLE);
        } else if (e.getSource() == this.btnDC1) {
            this.txtCommand.append(sDC1);
        } else if (e.getSource() == this.btnNAK) {
            this.txtCommand.append(sNAK);
        } else if (e.getSource() == this.btnSYN) {
            this.txtCommand.append(sSYN);
        } else if (e.getSource() == this.btnETB) {
            this.txtCommand.append(sETB);
        } else if (e.getSource() == this.btnCAN) {
            this.txtCommand.append(sCAN);
        } else if (e.getSource() == this.btnSP) {
            this.txtCommand.append(sSP);
        } else if (e.getSource() == this.btnDEL) {
            this.txtCommand.append(sDEL);
        } else if (e.getSource() == this.btnLINE) {
            this.txtCommand.append(sLINE);
        } else if (e.getSource() == this.btnFD) {
            this.txtCommand.append(sFD);
        } else if (e.getSource() == this.btnEB) {
            this.txtCommand.append(sEB);
        }
    }

    /**
     * Opens the port if needed, then converts the typed text and writes it. Nothing is sent if the
     * port cannot be opened or the text is empty according to Funcoes.textoVazio.
     */
    private void sendCommands() {
        //carrega configuracoes seriais
        if (!this.loadSerialCfg()) {
            return;
        }
        //verifica se existe algum texto no textArea
        if (Funcoes.textoVazio(this.txtCommand.getText())) {
            return;
        }
        //controla comando de controle com []
        String command = this.txtCommand.getText();
        String newCommand = "";
        String c = "";
        char[] a = command.toCharArray();
        for (int i = 0; i < a.length; i++) {
            // A '[' with a later ']' starts a token; one without is sent as text. The inner loop
            // reads up to the ']' and leaves i on it, so the for loop resumes after the token.
            if (a[i] == '[' && command.indexOf(']', i) > i) {
                c += a[i];
                i += 1;
                while (a[i] != ']') {
                    c += a[i];
                    i += 1;
                }
                c += a[i];
                // A token that is not recognised maps to "" and vanishes together with its
                // brackets. Example: "[A[STX]" is read as one token up to the first ']' and is
                // dropped entirely.
                newCommand += parseStringToConstant(c);
                c = "";
            } else if (a[i] != LF && a[i] != '\t') {
                newCommand += a[i];
            }
        }
        this.writeCommand(newCommand);
    }

    /**
     * Relies on porta already being open; sendCommands only calls this after loadSerialCfg
     * returned true. flush pushes the written text out at once. An IOException is shown and
     * printed, and nothing is retried.
     */
    private void writeCommand(String command) {
        try {
            porta.write(command);
            porta.flush();
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }
    }

    /**
     * Takes one whole token, brackets included, and compares it ignoring case, so [stx] and [STX]
     * both give 0x02. [LINE] gives two characters, and any other string gives "".
     */
    private String parseStringToConstant(String command) {
        if (command.equalsIgnoreCase(sNUL)) {
            return String.valueOf(NUL);
        } else if (command.equalsIgnoreCase(sSOH)) {
            return String.valueOf(SOH);
        } else if (command.equalsIgnoreCase(sSTX)) {
            return String.valueOf(STX);
        } else if (command.equalsIgnoreCase(sETX)) {
            return String.valueOf(ETX);
        } else if (command.equalsIgnoreCase(sEOT)) {
            return String.valueOf(EOT);
        } else if (command.equalsIgnoreCase(sENQ)) {
            return String.valueOf(ENQ);
        } else if (command.equalsIgnoreCase(sACK)) {
            return String.valueOf(ACK);
        } else if (command.equalsIgnoreCase(sLF)) {
            return String.valueOf(LF);
        } else if (command.equalsIgnoreCase(sCR)) {
            return String.valueOf(CR);
        } else if (command.equalsIgnoreCase(sDLE)) {
            return String.valueOf(DLE);
        } else if (command.equalsIgnoreCase(sDC1)) {
            return String.valueOf(DC1);
        } else if (command.equalsIgnoreCase(sNAK)) {
            return String.valueOf(NAK);
        } else if (command.equalsIgnoreCase(sSYN)) {
            return String.valueOf(SYN);
        } else if (command.equalsIgnoreCase(sETB)) {
            return String.valueOf(ETB);
        } else if (command.equalsIgnoreCase(sCAN)) {
            return String.valueOf(CAN);
        } else if (command.equalsIgnoreCase(sSP)) {
            return String.valueOf(SP);
        } else if (command.equalsIgnoreCase(sDEL)) {
            return String.valueOf(DEL);
        } else if (command.equalsIgnoreCase(sLINE)) {
            return String.valueOf(LINE);
        } else if (command.equalsIgnoreCase(sFD)) {
            return String.valueOf(FD);
        } else if (command.equalsIgnoreCase(sEB)) {
            return String.valueOf(EB);
        }
        return "";
    }

    //chamado sempre que a porta ja estiver fechada ou se a conexao estiver aberta ainda
    private boolean loadSerialCfg() {
        try {
            //se a conexao estiver aberta ainda, sai do metodo
            if (this.porta != null) {
                if (this.porta.isOpened()) {
                    return true;
                }
            }
            this.porta = new PortaCOM();
            porta.open(this.portName);
            porta.setSerialPortParams(this.baudRate, this.dataBits, this.stopBits, this.parity, this.flowControl);
            porta.addDataChangedListener(this);
            porta.addSoftHandShakeListener(this);
            return true;
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.toString() +
                    "\nNão foi possível carregar configurações de porta serial!\n" +
                    "Verifique a configuração.", ex.getStackTrace());
            return false;
        }
    }

    @Override
    public void dataChanged() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    String message = porta.getInputString();
                    // An empty buffer adds nothing to the report.
                    if (!message.equals("")) {
                        txtReport.append(parseMessage(message));
                    }
                    // The buffer is cleared after it is shown, so the next event does not show the
                    // same text again.
                    porta.clearInputString();
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
                }
            }
        };
        SwingUtilities.invokeLater(run);
    }

    //recebe caracteres de controle da comunicacao soft-hand-shake
    @Override
    public void handShakeCharReceived(char c) {
        txtReport.append(parseMessage(String.valueOf(c)));
    }

    /**
     * Reverses parseStringToConstant for received data and device samples: each listed control
     * character, and space, becomes its token, and other characters are copied. Null or empty
     * input gives "". Example: "OK A\r\n" becomes "OK[SP]A[LINE]" plus a newline.
     */
    private String parseMessage(String message) {
        //transforma mensagem
        StringBuilder newMessage = new StringBuilder();
        if (message != null && message.length() > 0) {
            char[] a = message.toCharArray();
            for (int i = 0; i < a.length; i++) {
                char c = a[i];
                if (c == NUL) {
                    newMessage.append(sNUL);
                } else if (c == SOH) {
                    newMessage.append(sSOH);
                } else if (c == STX) {
                    newMessage.append(sSTX);
                } else if (c == ETX) {
                    newMessage.append(sETX);
                } else if (c == EOT) {
                    newMessage.append(sEOT);
                } else if (c == ENQ) {
                    newMessage.append(sENQ);
                } else if (c == ACK) {
                    newMessage.append(sACK);
                } else if (c == LF) {
                    newMessage.append(sLF);
                    newMessage.append("\n");
                } else if (c == CR) {
                    // A CR followed by LF is emitted as [LINE] and i skips the LF. A lone CR gives
                    // [CR]. Both end with a real newline, as a lone LF does, so each received line
                    // starts on a new report line.
                    if ((i + 1 < a.length) && (a[i + 1] == LF)) {
                        newMessage.append(sLINE);
                        i += 1;
                    } else {
                        newMessage.append(sCR);
                    }
                    // These added newlines are dropped again by sendCommands, so rendered text
                    // placed in the command area can be sent as shown.
                    newMessage.append("\n");
                } else if (c == DLE) {
                    newMessage.append(sDLE);
                } else if (c == NAK) {
                    newMessage.append(sNAK);
                } else if (c == SYN) {
                    newMessage.append(sSYN);
                } else if (c == ETB) {
                    newMessage.append(sETB);
                } else if (c == CAN) {
                    newMessage.append(sCAN);
                } else if (c == SP) {
                    newMessage.append(sSP);
                } else if (c == DEL) {
                    newMessage.append(sDEL);
                } else if (c == FD) {
                    newMessage.append(sFD);
                } else if (c == EB) {
                    newMessage.append(sEB);
                } else {
                    newMessage.append(c);
                }
            }
        }
        return newMessage.toString();
    }

    /**
     * Reads every row of aparelhosinterface, ordered by apa_codigo, into aparelhos and then into
     * the combo. An exception while reading is shown to the user and happens before the combo is
     * filled, so the combo stays empty.
     */
    private void configComboAparelho() {
        try {
            this.aparelhos = new ArrayList<Aparelho>();
            Statement s = Conexao.getStatement();
            StringBuilder query = new StringBuilder();
            query.append("select * ");
            query.append("from aparelhosinterface ");
            query.append("order by apa_codigo");
            ResultSet rs = Conexao.executeQuery(s, query.toString());
            while (rs.next()) {
                Aparelho a = new Aparelho();
                a.setCodigo(rs.getInt("apa_codigo"));
                a.setNome(rs.getString("apa_nome"));
                a.setClasse(rs.getString("apa_classe"));
                this.aparelhos.add(a);
            }

            // Clearing first means the combo holds only the rows just read.
            this.cbxAparelho.removeAllItems();
            for (Aparelho a : this.aparelhos) {
                this.cbxAparelho.addItem(a);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Does nothing when no device is selected. loadInterface builds the factory only on its first
     * successful call for that device. The command text is replaced, not appended, with the
     * rendered sample. If the factory could not be loaded, the "Interface não carregada!" message
     * appears instead, with its spaces shown as [SP].
     */
    private void loadTesteAparelho(boolean resultado) {
        if (this.cbxAparelho.getSelectedIndex() >= 0) {
            Aparelho a = (Aparelho) this.cbxAparelho.getSelectedItem();
            a.loadInterface();
            if (!resultado) { //mostra requisicao
                this.txtCommand.setText(parseMessage(a.getRequisicao()));
            } else { //mostra resultado
                this.txtCommand.setText(parseMessage(a.getResultado()));
            }
        }
    }
}
