/*
 * Modal Swing dialog that edits the settings of one hospital integration and converts them to and
 * from an XML string. setXML reads tag values, fills the fields and re-runs the lookup methods so
 * each code shows its description; getXML writes the fields back under the same tags, using a
 * second set of tags for the connection fields when the database-mode checkbox is ticked. The
 * branch, station, user, collection, destination and physician fields are tied to lookup services:
 * F2 or the search button opens a search dialog, and leaving the field looks the typed code up.
 * Salvar runs validaCampos and hides the dialog only when it passes, recording the outcome in the
 * ok flag. Because setModal(true) makes setVisible(true) block, a caller can call setXML, show the
 * dialog, then check ok() before calling getXML.
 */
package evtevex.integracaohospitais.sistemas.tasy;

import evtevex.comum.ConstantesGerais;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.DestinoService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfiguradorIntegracaoTasy extends JDialog implements ActionListener {

    /**
     * XML tag names shared by setXML and getXML; renaming one stops setXML from finding values
     * saved under the old tag. The filial tag is read four times in setXML, once for the branch
     * row and again as the branch key for the collection, destination and physician lookups.
     */
    public static final String FILIAL_EVTEVEX = "filial";
    public static final String IP_WEBSERVICE = "ipws";
    public static final String PORTA_WEBSERVICE = "portaws";
    public static final String USUARIO_TASY = "usuariotasy";
    public static final String SENHA_TASY = "senhatasy";
    public static final String USUARIO_BANCO = "usuariobanco";
    public static final String CRM_MEDICO = "crmmed";
    public static final String CONSELHO_MEDICO = "consmed";
    public static final String UF_MEDICO = "ufmed";
    public static final String ESTACAO = "estacao";
    public static final String USUARIO_EVTEVEX = "usuariojalis";
    public static final String COLETA = "coleta";
    public static final String DESTINO = "destino";
    public static final String CODIGO_ESTABELECIMENTO = "codEstab";
    public static final String ENVIAR_RESULTADOS_PDF = "enviarresultadospdf";
    //<editor-fold defaultstate="collapsed" desc="Atributos gráficos">
    private JLabel labelFilial = new JLabel("Filial:");
    private JLabel labelIpWs = new JLabel("IP WS:");
    private JLabel labelPortaWs = new JLabel("Porta WS:");
    private JLabel labelBancoWs = new JLabel("CID Tasy:");
    private JLabel labelUsuarioTasy = new JLabel("Usuário Tasy:");
    private JLabel labelSenhaTasy = new JLabel("Senha Tasy:");
    private JLabel labelUsuarioBanco = new JLabel("Usuário BD:");
    private JLabel labelMedico = new JLabel("Médico:");
    private JLabel labelEstacao = new JLabel("Estação:");
    private JLabel labelUsuarioEvtevex = new JLabel("Usuário Evtevex:");
    private JLabel labelColeta = new JLabel("Coleta:");
    private JLabel labelDestino = new JLabel("Destino:");
    private JLabel labelEstabelecimento = new JLabel("Estabelecimento:");
    /**
     * Value labels to the right of each code field show the description found by a lookup, an
     * empty string when the row is cleared, or the not-found text 'Não cadastrado', which
     * validaCampos tests for on the physician row.
     */
    private JLabel labelVlrFilial = new JLabel();
    private JLabel labelVlrMedico = new JLabel();
    private JLabel labelVlrEstacao = new JLabel();
    private JLabel labelVlrUsuarioEvtevex = new JLabel();
    private JLabel labelVlrColeta = new JLabel();
    private JLabel labelVlrDestino = new JLabel();
    private TTextField textFilial = new TTextField(2, TTextField.INTEIRO);
    /**
     * Shared by both modes: in web service mode it is saved under IP_WEBSERVICE and must match the
     * dotted pattern in validaCampos; in database mode it is saved under IpBD and the pattern is
     * not checked.
     */
    private TTextField textIpWs = new TTextField(20, TTextField.TEXTO);
    /**
     * validaCampos passes this text to Integer.parseInt once it is known to be non-empty, then
     * applies the 65535 limit.
     */
    private TTextField textPortaWs = new TTextField(5, TTextField.INTEIRO);
    private TTextField textUsuarioTasy = new TTextField(20, TTextField.TEXTO);
    /**
     * Holds either the web service password or the database connection password; checkViaBanco
     * decides which tag setXML and getXML use for it.
     */
    private TTextField textSenhaTasy = new TTextField(12, TTextField.TEXTO);
    /**
     * Saved under USUARIO_BANCO in web service mode and under UsuarioConexao in database mode.
     */
    private TTextField textUsuarioBanco = new TTextField(20, TTextField.TEXTO);
    private TTextField textMedico = new TTextField(10, TTextField.INTEIRO);
    private TTextField textEstacao = new TTextField(10, TTextField.INTEIRO);
    private TTextField textUsuarioEvtevex = new TTextField(20, TTextField.TEXTO);
    private TTextField textColeta = new TTextField(5, TTextField.TEXTO);
    private TTextField textDestino = new TTextField(5, TTextField.TEXTO);
    private TTextField textEstabelecimento = new TTextField(5, TTextField.INTEIRO);
    /**
     * Both combos take their items from ConstantesGerais; index 0 is the value they are reset to
     * whenever the physician row is cleared.
     */
    private JComboBox comboUF = new JComboBox<>(ConstantesGerais.ESTADOS);
    private JComboBox comboConselho = new JComboBox<>(ConstantesGerais.CONSELHOS);
    /**
     * Search buttons get this dialog as ActionListener during layout, and actionPerformed tells
     * them apart by reference.
     */
    private JButton buttonFilial = new JButton();
    private JButton buttonMedico = new JButton();
    private JButton buttonEstacao = new JButton();
    private JButton buttonUsuarioEvtevex = new JButton();
    private JButton buttonColeta = new JButton();
    private JButton buttonDestino = new JButton();
    /**
     * This dialog is passed to the factory, and actionPerformed routes these two buttons to salvar
     * and cancelar.
     */
    private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
    private JCheckBox checkEnviarResultadosPdf = new JCheckBox("Enviar resultados no formato PDF");
    /**
     * panelMedico is nested inside panelCentral's physician row rather than added to the dialog
     * directly.
     */
    JPanel panelCentral = new JPanel(new GridBagLayout());
    JPanel panelMedico = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    //</editor-fold>
    
    private boolean ok = false;
    /**
     * Switches between web service mode and database mode: it changes which XML tags the shared
     * connection fields use, skips the IP pattern check, makes textBancoTasy required and disables
     * the PDF checkbox.
     */
    private JCheckBox checkViaBanco = new JCheckBox("Integração via banco");
    /**
     * Saved under BANCO_TASY in web service mode and under NomeBD in database mode; validaCampos
     * requires it only in database mode.
     */
    private TTextField textBancoTasy = new TTextField(20, TTextField.TEXTO);
    /**
     * Tag holding 'true' or 'false' for checkViaBanco; setXML reads a missing or empty value as
     * false.
     */
    public static final String VIA_BANCO = "viaBanco";
    public static final String BANCO_TASY = "cid";
        

    /**
     * The whole form is built at construction; the owner serves both as dialog parent and as the
     * window to centre on.
     */
    public ConfiguradorIntegracaoTasy(Window owner) {
        super(owner, "Configurando Tasy");
        montaTela(owner);
    }

    /**
     * Lays out a 600x350, non-resizable modal window: panelCentral holds the rows on a
     * GridBagLayout and panelBotoes holds the buttons at the bottom right. One GridBagConstraints
     * object is reused for every add; GridBagLayout copies the constraints on each add, so this
     * works, but any field a row changed must be set back before the next row.
     */
    private void montaTela(Window owner) {
        setSize(new Dimension(600, 350));
        setResizable(false);
        setLocationRelativeTo(owner);
        setModal(true);
        setLayout(new BorderLayout());
        add(panelCentral, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);
        // Gives every value label the same empty-titled border so the description areas are framed
        // alike.
        ScreenUtil.setBorda(new Component[]{labelVlrMedico, labelVlrFilial, labelVlrColeta, labelVlrDestino, labelVlrEstacao, labelVlrUsuarioEvtevex}, new TitledBorder(""));
        // insetsEspaco leaves 20 pixels before the second label on a paired row (port, password,
        // establishment); insetsNormalDireita adds 1 pixel on the right of value labels that
        // stretch to the edge.
        Insets insetsNormal = new Insets(1, 1, 0, 0);
        Insets insetsEspaco = new Insets(1, 20, 0, 0);
        Insets insetsNormalDireita = new Insets(1, 1, 0, 1);
        // Montando PanelCentral
        GridBagConstraints c = new GridBagConstraints();
        // Every lookup row uses the same cells: label in column 0, code field in 1, search button
        // in 2, and the value label across columns 3 and 4 with weightx 1 and horizontal fill, so
        // only the value label absorbs extra width.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = insetsNormal;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        labelFilial.setDisplayedMnemonic('F');
        labelFilial.setLabelFor(textFilial);
        panelCentral.add(labelFilial, c);
        c.gridx++;
        Dimension d;
        // Minimum and preferred size are set together because GridBagLayout falls back to minimum
        // sizes when space runs short; this keeps the field at 108 pixels.
        textFilial.setMinimumSize(d = new Dimension(108, 20));
        textFilial.setPreferredSize(d);
        panelCentral.add(textFilial, c);
        c.gridx++;
        // The button is not focusable, so Tab moves from the code field to the next field instead
        // of stopping here; F2 in the field reaches the same search from the keyboard.
        buttonFilial.setFocusable(false);
        buttonFilial.setMinimumSize(d = new Dimension(20, 20));
        buttonFilial.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonFilial);
        buttonFilial.addActionListener(this);
        panelCentral.add(buttonFilial, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrFilial.setPreferredSize(d = new Dimension(20, 20));
        labelVlrFilial.setMinimumSize(d);
        c.insets = insetsNormalDireita;
        panelCentral.add(labelVlrFilial, c);
        // Next row: weight, span, fill and insets left over from the value label are reset before
        // the label is added.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetsNormal;
        labelEstacao.setDisplayedMnemonic('E');
        labelEstacao.setLabelFor(textEstacao);
        panelCentral.add(labelEstacao, c);
        c.gridx++;
        textEstacao.setMinimumSize(d = new Dimension(108, 20));
        textEstacao.setPreferredSize(d);
        panelCentral.add(textEstacao, c);
        c.gridx++;
        buttonEstacao.setFocusable(false);
        buttonEstacao.setMinimumSize(d = new Dimension(20, 20));
        buttonEstacao.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonEstacao);
        buttonEstacao.addActionListener(this);
        panelCentral.add(buttonEstacao, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrEstacao.setPreferredSize(d = new Dimension(20, 20));
        labelVlrEstacao.setMinimumSize(d);
        c.insets = insetsNormalDireita;
        panelCentral.add(labelVlrEstacao, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetsNormal;
        labelUsuarioEvtevex.setDisplayedMnemonic('U');
        labelUsuarioEvtevex.setLabelFor(textUsuarioEvtevex);
        panelCentral.add(labelUsuarioEvtevex, c);
        c.gridx++;
        textUsuarioEvtevex.setMinimumSize(d = new Dimension(108, 20));
        textUsuarioEvtevex.setPreferredSize(d);
        panelCentral.add(textUsuarioEvtevex, c);
        c.gridx++;
        buttonUsuarioEvtevex.setFocusable(false);
        buttonUsuarioEvtevex.setMinimumSize(d = new Dimension(20, 20));
        buttonUsuarioEvtevex.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonUsuarioEvtevex);
        buttonUsuarioEvtevex.addActionListener(this);
        panelCentral.add(buttonUsuarioEvtevex, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrUsuarioEvtevex.setPreferredSize(d = new Dimension(20, 20));
        labelVlrUsuarioEvtevex.setMinimumSize(d);
        c.insets = insetsNormalDireita;
        panelCentral.add(labelVlrUsuarioEvtevex, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetsNormal;
        labelColeta.setDisplayedMnemonic('o');
        labelColeta.setLabelFor(textColeta);
        panelCentral.add(labelColeta, c);
        c.gridx++;
        textColeta.setMinimumSize(d = new Dimension(108, 20));
        textColeta.setPreferredSize(d);
        panelCentral.add(textColeta, c);
        c.gridx++;
        buttonColeta.setFocusable(false);
        buttonColeta.setMinimumSize(d = new Dimension(20, 20));
        buttonColeta.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonColeta);
        buttonColeta.addActionListener(this);
        panelCentral.add(buttonColeta, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrColeta.setPreferredSize(d = new Dimension(20, 20));
        labelVlrColeta.setMinimumSize(d);
        c.insets = insetsNormalDireita;
        panelCentral.add(labelVlrColeta, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetsNormal;
        labelDestino.setDisplayedMnemonic('D');
        labelDestino.setLabelFor(textDestino);
        panelCentral.add(labelDestino, c);
        c.gridx++;
        textDestino.setMinimumSize(d = new Dimension(108, 20));
        textDestino.setPreferredSize(d);
        panelCentral.add(textDestino, c);
        c.gridx++;
        buttonDestino.setFocusable(false);
        buttonDestino.setMinimumSize(d = new Dimension(20, 20));
        buttonDestino.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonDestino);
        buttonDestino.addActionListener(this);
        panelCentral.add(buttonDestino, c);
        c.gridx++;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrDestino.setPreferredSize(d = new Dimension(20, 20));
        labelVlrDestino.setMinimumSize(d);
        c.insets = insetsNormalDireita;
        panelCentral.add(labelVlrDestino, c);
        // Médico
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetsNormal;
        labelMedico.setDisplayedMnemonic('M');
        // The mnemonic targets the council combo, the first of the three parts of the physician
        // key.
        labelMedico.setLabelFor(comboConselho);
        panelCentral.add(labelMedico, c);
        c.gridx++;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentral.add(panelMedico, c);
        // Connection rows pair two fields: the first field spans columns 1 and 2, then the second
        // label starts at column 3 with the 20 pixel gap and its field sits in column 4.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        labelIpWs.setDisplayedMnemonic('I');
        labelIpWs.setLabelFor(textIpWs);
        panelCentral.add(labelIpWs, c);
        c.gridx++;
        c.gridwidth = 2;
        textIpWs.setMinimumSize(d = new Dimension(130, 20));
        textIpWs.setPreferredSize(d);
        panelCentral.add(textIpWs, c);
        c.gridx += 2;
        c.gridwidth = 1;
        c.insets = insetsEspaco;
        labelPortaWs.setDisplayedMnemonic('e');
        labelPortaWs.setLabelFor(textPortaWs);
        panelCentral.add(labelPortaWs, c);
        c.gridx++;
        c.insets = insetsNormal;
        textPortaWs.setMinimumSize(d = new Dimension(130, 20));
        textPortaWs.setPreferredSize(d);
        panelCentral.add(textPortaWs, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        labelUsuarioTasy.setDisplayedMnemonic('T');
        labelUsuarioTasy.setLabelFor(textUsuarioTasy);
        panelCentral.add(labelUsuarioTasy, c);
        c.gridx++;
        c.gridwidth = 2;
        textUsuarioTasy.setMinimumSize(d = new Dimension(130, 20));
        textUsuarioTasy.setPreferredSize(d);
        panelCentral.add(textUsuarioTasy, c);
        c.gridx += 2;
        c.gridwidth = 1;
        c.insets = insetsEspaco;
        labelSenhaTasy.setDisplayedMnemonic('e');
        labelSenhaTasy.setLabelFor(textSenhaTasy);
        panelCentral.add(labelSenhaTasy, c);
        c.gridx++;
        c.insets = insetsNormal;
        textSenhaTasy.setMinimumSize(d = new Dimension(130, 20));
        textSenhaTasy.setPreferredSize(d);
        panelCentral.add(textSenhaTasy, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        labelUsuarioBanco.setDisplayedMnemonic('u');
        labelUsuarioBanco.setLabelFor(textUsuarioBanco);
        panelCentral.add(labelUsuarioBanco, c);
        c.gridx++;
        c.gridwidth = 2;
        textUsuarioBanco.setMinimumSize(d = new Dimension(130, 20));
        textUsuarioBanco.setPreferredSize(d);
        panelCentral.add(textUsuarioBanco, c);
        c.gridx += 2;
        c.gridwidth = 1;
        c.insets = insetsEspaco;
        labelEstabelecimento.setDisplayedMnemonic('a');
        labelEstabelecimento.setLabelFor(textEstabelecimento);
        panelCentral.add(labelEstabelecimento, c);
        c.gridx++;
        c.insets = insetsNormal;
        textEstabelecimento.setMinimumSize(d = new Dimension(130, 20));
        textEstabelecimento.setPreferredSize(d);
        panelCentral.add(textEstabelecimento, c);
        
        // Last text row, for textBancoTasy, which only database mode requires.
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        c.insets = insetsNormal;
        c.fill = GridBagConstraints.NONE;
        labelBancoWs.setDisplayedMnemonic('b');
        labelBancoWs.setLabelFor(textBancoTasy);
        panelCentral.add(labelBancoWs, c);
        c.gridx++;
        textBancoTasy.setMinimumSize(d = new Dimension(130, 20));
        textBancoTasy.setPreferredSize(d);
        panelCentral.add(textBancoTasy, c);
        // The two checkboxes each take a full row across all six columns.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 6;
        panelCentral.add(checkEnviarResultadosPdf, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 6;
        panelCentral.add(checkViaBanco, c);
        
        // Ticking database mode unticks and disables the PDF option; unticking only re-enables it
        // and leaves it unticked. This listener reacts to clicks only, because
        // AbstractButton.setSelected fires no ActionEvent, which is why setXML disables the PDF
        // box itself.
        checkViaBanco.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (checkViaBanco.isSelected()){
                    checkEnviarResultadosPdf.setSelected(false);
                    checkEnviarResultadosPdf.setEnabled(false);
                }
                else
                    checkEnviarResultadosPdf.setEnabled(true);
            }
        });
        
        // Montando Panel de botões
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        // Attaches the F2 and focus-loss handlers to the six code fields, then fills panelMedico.
        montaAcoesCamposTexto();
        montaPainelMedico();
        Funcoes.montaEnter(panelCentral);
        Funcoes.montaEnter(panelBotoes);
        Funcoes.montaEnter(panelMedico);

    }

    /**
     * Fills panelMedico left to right: council combo, state combo, CRM field, search button and
     * name label. Only the CRM field and the name label fill horizontally, and only the name label
     * has weightx 1, so it takes the spare width.
     */
    private void montaPainelMedico() {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        Dimension d;
        comboConselho.setMinimumSize(d = new Dimension(77, 20));
        comboConselho.setPreferredSize(d);
        panelMedico.add(comboConselho, c);
        c.gridx++;
        comboUF.setMinimumSize(d = new Dimension(50, 20));
        comboUF.setPreferredSize(d);
        panelMedico.add(comboUF, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        textMedico.setMinimumSize(d = new Dimension(72, 20));
        textMedico.setPreferredSize(d);
        panelMedico.add(textMedico, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        buttonMedico.setMinimumSize(d = new Dimension(20, 20));
        buttonMedico.setPreferredSize(d);
        buttonMedico.setFocusable(false);
        Funcoes.imagemPesquisa(buttonMedico);
        buttonMedico.addActionListener(this);
        panelMedico.add(buttonMedico, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // d still holds the 20x20 size set for the button just above, so the name label starts
        // from that size and then stretches.
        labelVlrMedico.setMinimumSize(d);
        labelVlrMedico.setPreferredSize(d);
        c.insets = new Insets(1, 1, 0, 1);
        panelMedico.add(labelVlrMedico, c);
    }

    /**
     * Builds one key listener and one focus listener shared by all six code fields; each compares
     * getSource with the field references to pick the search or lookup method.
     */
    private void montaAcoesCamposTexto() {

        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only F2 is handled; every other key is left to normal typing.
                if (e.getKeyCode() != KeyEvent.VK_F2) {
                    return;
                }
                if (e.getSource() == textMedico) {
                    pesquisaMedico();
                } else if (e.getSource() == textFilial) {
                    pesquisaFilial();
                } else if (e.getSource() == textColeta) {
                    pesquisaColeta();
                } else if (e.getSource() == textDestino) {
                    pesquisaDestino();
                } else if (e.getSource() == textEstacao) {
                    pesquisaEstacao();
                } else if (e.getSource() == textUsuarioEvtevex) {
                    pesquisaUsuarioEvtevex();
                }
            }

        };

        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // On focus loss the typed code is looked up at once. The physician, collection and
                // destination lookups also read textFilial, because their records are keyed by
                // branch.
                if (e.getSource() == textMedico) {
                    // Example: branch 1 and CRM 12345 with the selected council and state build
                    // the four-part key in buscaMedico; if any of the four is empty the physician
                    // row is cleared instead.
                    buscaMedico(textFilial.getText(), textMedico.getText(), comboConselho.getSelectedItem().toString(), comboUF.getSelectedItem().toString());
                } else if (e.getSource() == textFilial) {
                    buscaFilial(textFilial.getText());
                } else if (e.getSource() == textColeta) {
                    buscaColeta(textFilial.getText(), textColeta.getText());
                } else if (e.getSource() == textDestino) {
                    buscaDestino(textFilial.getText(), textDestino.getText());
                } else if (e.getSource() == textEstacao) {
                    buscaEstacao(textEstacao.getText());
                } else if (e.getSource() == textUsuarioEvtevex) {
                    buscaUsuarioEvtevex(textUsuarioEvtevex.getText());
                }
            }
        };

        textMedico.addKeyListener(keyAdapter);
        textMedico.addFocusListener(focusAdapter);
        textFilial.addKeyListener(keyAdapter);
        textFilial.addFocusListener(focusAdapter);
        textColeta.addKeyListener(keyAdapter);
        textColeta.addFocusListener(focusAdapter);
        textDestino.addKeyListener(keyAdapter);
        textDestino.addFocusListener(focusAdapter);
        textEstacao.addKeyListener(keyAdapter);
        textEstacao.addFocusListener(focusAdapter);
        textUsuarioEvtevex.addKeyListener(keyAdapter);
        textUsuarioEvtevex.addFocusListener(focusAdapter);
    }

    /**
     * Search path for the user field: pesquisaVO opens a search dialog owned by this one and
     * returns a record or null; a null result clears both the code and the description.
     */
    private void pesquisaUsuarioEvtevex() {
        UsuarioService usuarioService = new UsuarioService();
        UsuarioVO usuarioVO = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários", true);
        if (usuarioVO != null) {
            textUsuarioEvtevex.setText(usuarioVO.getCodigo());
            labelVlrUsuarioEvtevex.setText(usuarioVO.getDescricao());
        } else {
            textUsuarioEvtevex.clear();
            labelVlrUsuarioEvtevex.setText("");
        }
    }

    /**
     * Same search pattern for stations; the chosen code is written through toString().
     */
    private void pesquisaEstacao() {
        EstacaoService estacaoService = new EstacaoService();
        EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
        if (estacaoVO != null) {
            textEstacao.setText(estacaoVO.getCodigo().toString());
            labelVlrEstacao.setText(estacaoVO.getDescricao());
        } else {
            textEstacao.clear();
            labelVlrEstacao.setText("");
        }
    }

    /**
     * Same search pattern for destinations, filling the code and description.
     */
    private void pesquisaDestino() {
        DestinoService destinoService = new DestinoService();
        DestinoVO destinoVO = (DestinoVO) destinoService.pesquisaVO(this, new DestinoVO(), "Pesquisando destinos", true);
        if (destinoVO != null) {
            textDestino.setText(destinoVO.getCodigo());
            labelVlrDestino.setText(destinoVO.getDescricao());
        } else {
            textDestino.clear();
            labelVlrDestino.setText("");
        }
    }

    /**
     * Same search pattern for collections.
     */
    private void pesquisaColeta() {
        ColetaService coletaService = new ColetaService();
        ColetaVO coletaVO = (ColetaVO) coletaService.pesquisaVO(this, new ColetaVO(), "Pesquisando coletas", true);
        if (coletaVO != null) {
            textColeta.setText(coletaVO.getCodigo());
            labelVlrColeta.setText(coletaVO.getDescricao());
        } else {
            textColeta.clear();
            labelVlrColeta.setText("");
        }
    }

    /**
     * A chosen physician fills all three key parts (CRM, council and state) plus the name; a null
     * result resets both combos to index 0 and clears the CRM and the name.
     */
    private void pesquisaMedico() {
        MedicoService medicoService = new MedicoService();
        MedicoVO medicoVO = (MedicoVO) medicoService.pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", true);
        if (medicoVO != null) {
            textMedico.setText(medicoVO.getCrm());
            comboConselho.setSelectedItem(medicoVO.getConselho());
            comboUF.setSelectedItem(medicoVO.getUf());
            labelVlrMedico.setText(medicoVO.getNome());
        } else {
            textMedico.clear();
            comboConselho.setSelectedIndex(0);
            comboUF.setSelectedIndex(0);
            labelVlrMedico.setText("");
        }
    }

    /**
     * Only the branch row changes here; buscaFilial, run when textFilial loses focus, is the path
     * that rechecks the rows keyed by branch.
     */
    private void pesquisaFilial() {
        FilialService filialService = new FilialService();
        FilialVO filialVO = (FilialVO) filialService.pesquisaVO(this, new FilialVO(), "Pesquisando filiais", true);
        if (filialVO != null) {
            textFilial.setText(filialVO.getCodigo().toString());
            labelVlrFilial.setText(filialVO.getDescricao());
        } else {
            textFilial.clear();
            labelVlrFilial.setText("");
        }
    }

    /**
     * Looks a physician up by the composite key fil_codigo, med_crm, med_conselho and med_uf. All
     * four values must be non-empty, otherwise the CRM, both combos and the name are reset. A
     * found record rewrites the key fields from the record; a null result keeps what was typed and
     * shows 'Não cadastrado', which validaCampos later rejects.
     */
    private void buscaMedico(String filial, String codigo, String conselho, String uf) {
        if ((!Funcoes.textoVazio(codigo)) && (!Funcoes.textoVazio(filial)) && (!Funcoes.textoVazio(conselho)) && (!Funcoes.textoVazio(uf))) {
            MedicoService medico = new MedicoService();
            HashMap<String, Object> chaves = new HashMap<>();
            chaves.put("fil_codigo", filial);
            chaves.put("med_crm", codigo);
            chaves.put("med_conselho", conselho);
            chaves.put("med_uf", uf);
            try {
                MedicoVO medicoVO =(MedicoVO) medico.getVO(chaves);
                if (medicoVO != null) {
                    textMedico.setText(medicoVO.getCrm());
                    comboConselho.setSelectedItem(medicoVO.getConselho());
                    comboUF.setSelectedItem(medicoVO.getUf());
                    labelVlrMedico.setText(medicoVO.getNome());
                } else {
                    labelVlrMedico.setText("Não cadastrado");
                }
            } catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(this, "Médico não identificado", e.getStackTrace());
                textMedico.clear();
                comboConselho.setSelectedIndex(0);
                comboUF.setSelectedIndex(0);
                labelVlrMedico.setText("");
                ScreenUtil.requisitarFoco(comboConselho);
                return;
            }
        } else {
            textMedico.clear();
            comboConselho.setSelectedIndex(0);
            comboUF.setSelectedIndex(0);
            labelVlrMedico.setText("");
        }
    }

    /**
     * Rechecks the physician, collection and destination rows with the new branch code before
     * looking the branch itself up, because all three are keyed by branch. Trace with an empty
     * code: each of the three sees an empty branch and clears its row, then the branch row is
     * cleared as well.
     */
    private void buscaFilial(String codigo) {
        buscaMedico(codigo, textMedico.getText(), comboConselho.getSelectedItem().toString(), comboUF.getSelectedItem().toString());
        buscaColeta(codigo, textColeta.getText());
        buscaDestino(codigo, textDestino.getText());
        if (Funcoes.textoVazio(codigo)) {
            textFilial.clear();
            labelVlrFilial.setText("");
        } else {
            try {
                FilialService filialService = new FilialService();
                // getVO takes the bare code here, unlike the branch-keyed lookups that pass a
                // HashMap; a found record's code is written back through toString().
                FilialVO filialVO = (FilialVO) filialService.getVO(codigo);
                if (filialVO != null) {
                    textFilial.setText(filialVO.getCodigo().toString());
                    labelVlrFilial.setText(filialVO.getDescricao());
                } else {
                    labelVlrFilial.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Filial não identificada", e.getStackTrace());
                textFilial.clear();
                labelVlrFilial.setText("");
                ScreenUtil.requisitarFoco(textFilial);
            }
        }
    }

    /**
     * Same empty, found, not-found and error handling as buscaFilial, but stations are keyed by
     * code alone and no other row depends on them.
     */
    private void buscaEstacao(String codigoEstacao) {
        if (Funcoes.textoVazio(codigoEstacao)) {
            textEstacao.clear();
            labelVlrEstacao.setText("");
        } else {
            try {
                EstacaoService estacaoService = new EstacaoService();
                EstacaoVO estacaoVO = (EstacaoVO) estacaoService.getVO(codigoEstacao);
                if (estacaoVO != null) {
                    textEstacao.setText(estacaoVO.getCodigo().toString());
                    labelVlrEstacao.setText(estacaoVO.getDescricao());
                } else {
                    labelVlrEstacao.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
                textEstacao.clear();
                labelVlrEstacao.setText("");
                ScreenUtil.requisitarFoco(textEstacao);
            }
        }
    }

    /**
     * Same handling for the user field, also keyed by code alone; a found record's code is written
     * back as the record holds it.
     */
    private void buscaUsuarioEvtevex(String codigoUsuario) {
        if (Funcoes.textoVazio(codigoUsuario)) {
            textUsuarioEvtevex.clear();
            labelVlrUsuarioEvtevex.setText("");
        } else {
            try {
                UsuarioService usuarioService = new UsuarioService();
                UsuarioVO usuarioVO = (UsuarioVO) usuarioService.getVO(codigoUsuario);
                if (usuarioVO != null) {
                    textUsuarioEvtevex.setText(usuarioVO.getCodigo());
                    labelVlrUsuarioEvtevex.setText(usuarioVO.getDescricao());
                } else {
                    labelVlrUsuarioEvtevex.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Usuário não identficado", e.getStackTrace());
                textUsuarioEvtevex.clear();
                labelVlrUsuarioEvtevex.setText("");
                ScreenUtil.requisitarFoco(textUsuarioEvtevex);
            }
        }
    }

    /**
     * Needs both a branch and a collection code; if either is empty the row is cleared, so
     * clearing the branch clears this row too. The key map holds fil_codigo and col_codigo.
     */
    private void buscaColeta(String filial, String coleta) {
        if ((Funcoes.textoVazio(coleta)) || (Funcoes.textoVazio(filial))) {
            textColeta.clear();
            labelVlrColeta.setText("");
        } else {
            try {
                ColetaService coletaService = new ColetaService();
                HashMap<String, Object> chaves = new HashMap<>();
                chaves.put("fil_codigo", filial);
                chaves.put("col_codigo", coleta);
                ColetaVO coletaVO = (ColetaVO) coletaService.getVO(chaves);
                if (coletaVO != null) {
                    textColeta.setText(coletaVO.getCodigo());
                    labelVlrColeta.setText(coletaVO.getDescricao());
                } else {
                    labelVlrColeta.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Coleta não identificada", e.getStackTrace());
                textColeta.clear();
                labelVlrColeta.setText("");
                ScreenUtil.requisitarFoco(textColeta);
            }
        }
    }

    /**
     * Mirrors buscaColeta, with des_codigo as the second key part.
     */
    private void buscaDestino(String filial, String destino) {
        if ((Funcoes.textoVazio(destino)) || (Funcoes.textoVazio(filial))) {
            textDestino.clear();
            labelVlrDestino.setText("");
        } else {
            try {
                DestinoService destinoService = new DestinoService();
                HashMap<String, Object> chaves = new HashMap<>();
                chaves.put("fil_codigo", filial);
                chaves.put("des_codigo", destino);
                DestinoVO destinoVO = (DestinoVO) destinoService.getVO(chaves);
                if (destinoVO != null) {
                    textDestino.setText(destinoVO.getCodigo());
                    labelVlrDestino.setText(destinoVO.getDescricao());
                } else {
                    labelVlrDestino.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Destino não identificado", e.getStackTrace());
                textDestino.clear();
                labelVlrDestino.setText("");
                ScreenUtil.requisitarFoco(textDestino);
            }
        }
    }

    /**
     * Single handler for the six search buttons and the two bottom buttons, matched by reference;
     * checkViaBanco has its own anonymous listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFilial) {
            pesquisaFilial();
        } else if (e.getSource() == buttonMedico) {
            pesquisaMedico();
        } else if (e.getSource() == buttonEstacao) {
            pesquisaEstacao();
        } else if (e.getSource() == buttonUsuarioEvtevex) {
            pesquisaUsuarioEvtevex();
        } else if (e.getSource() == buttonColeta) {
            pesquisaColeta();
        } else if (e.getSource() == buttonDestino) {
            pesquisaDestino();
        } else if (e.getSource() == buttonSalvar) {
            salvar();
        } else if (e.getSource() == buttonCancelar) {
            cancelar();
        }
    }

    /**
     * Clears the flag before hiding, so a caller reading ok() after the modal setVisible returns
     * sees false.
     */
    private void cancelar() {
        ok = false;
        setVisible(false);
    }

    /**
     * When validation fails the dialog stays open, with focus on the field validaCampos pointed
     * to; ok is true only when the dialog hides here.
     */
    private void salvar() {
        ok = validaCampos();
        if (ok) {
            setVisible(false);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing a warning and
     * focusing that field. Lookup rows are checked only for non-empty text.
     */
    private boolean validaCampos() {
        if (Funcoes.textoVazio(textFilial)) {
            Funcoes.mensagem(this, "A filial do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textFilial);
            return false;
        }
        if (Funcoes.textoVazio(textEstacao)) {
            Funcoes.mensagem(this, "A estação do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textEstacao);
            return false;
        }
        if (Funcoes.textoVazio(textUsuarioEvtevex)) {
            Funcoes.mensagem(this, "O usuário do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textUsuarioEvtevex);
            return false;
        }
        if (Funcoes.textoVazio(textColeta)) {
            Funcoes.mensagem(this, "A coleta do Evtevex deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textColeta);
            return false;
        }
        if (Funcoes.textoVazio(textDestino)) {
            Funcoes.mensagem(this, "O destino do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDestino);
            return false;
        }
        // Unlike the other lookup rows, the physician row also fails when its label holds the
        // not-found text from buscaMedico, so a CRM with no matching record cannot be saved.
        if ((Funcoes.textoVazio(textMedico)) || (labelVlrMedico.getText().equals("Não cadastrado"))) {
            Funcoes.mensagem(this, "O médico da integração deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textMedico);
            return false;
        }
        if (Funcoes.textoVazio(textIpWs)) {
            Funcoes.mensagem(this, "O endereço IP do webservice do Tasy deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textIpWs);
            return false;
        }
        if (!checkViaBanco.isSelected() && !textIpWs.getText().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            Funcoes.mensagem(this, "O endereço IP do webservice do Tasy é inválido.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textIpWs);
            return false;
        }
        if (Funcoes.textoVazio(textPortaWs)) {
            Funcoes.mensagem(this, "A porta do webservice do Tasy deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textPortaWs);
            return false;
        } else {
            // Reached only with non-empty text: 8080 passes, 70000 is rejected by the 65535 limit.
            int portaAux = Integer.parseInt(textPortaWs.getText());
            if (portaAux > 65535) {
                Funcoes.mensagem(this, "A porta do webservice do Tasy deve ser menor ou igual a 65535.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textPortaWs);
                return false;
            }
        }
        if (Funcoes.textoVazio(textUsuarioTasy)) {
            Funcoes.mensagem(this, "O usuário do Tasy deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textUsuarioTasy);
            return false;
        }
        if (Funcoes.textoVazio(textSenhaTasy)) {
            Funcoes.mensagem(this, "A senha do usuário do Tasy deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textSenhaTasy);
            return false;
        }
        if (Funcoes.textoVazio(textUsuarioBanco)) {
            Funcoes.mensagem(this, "O usuário do banco de dados do Tasy deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textUsuarioBanco);
            return false;
        }
        if (Funcoes.textoVazio(textEstabelecimento)) {
            Funcoes.mensagem(this, "O código do estabelecimento do Tasy deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textEstabelecimento);
            return false;
        }
        // The database name is checked only in database mode, matching getXML, which writes it as
        // NomeBD there.
        if (checkViaBanco.isSelected() && Funcoes.textoVazio(textBancoTasy)){
            Funcoes.mensagem(this, "O nome do banco do Tasy deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textBancoTasy);
            return false;            
        }
        return true;
    }

    /**
     * Loads the settings from an XML string; null leaves the form as it is. buscaFilial runs first
     * and at that moment rechecks the physician, collection and destination rows with whatever
     * those fields already hold; the next calls then load those rows from the XML with the same
     * branch, so their final content comes from the XML.
     */
    public void setXML(String xml) {
        if (xml != null) {
            buscaFilial(StringUtil.getValor(xml, FILIAL_EVTEVEX, true));
            buscaEstacao(StringUtil.getValor(xml, ESTACAO, true));
            buscaUsuarioEvtevex(StringUtil.getValor(xml, USUARIO_EVTEVEX, true));
            buscaColeta(StringUtil.getValor(xml, FILIAL_EVTEVEX, true), StringUtil.getValor(xml, COLETA, true));
            buscaDestino(StringUtil.getValor(xml, FILIAL_EVTEVEX, true), StringUtil.getValor(xml, DESTINO, true));
            buscaMedico(StringUtil.getValor(xml, FILIAL_EVTEVEX, true), StringUtil.getValor(xml, CRM_MEDICO, true), StringUtil.getValor(xml, CONSELHO_MEDICO, true), StringUtil.getValor(xml, UF_MEDICO, true));
            // The establishment code and the remote user are copied as plain text, with no lookup.
            textEstabelecimento.setText(StringUtil.getValor(xml, CODIGO_ESTABELECIMENTO, true));
            String enviarPdf = StringUtil.getValor(xml, ENVIAR_RESULTADOS_PDF, true);
            // A missing or empty viaBanco tag becomes 'false'; only a case-insensitive 'true'
            // ticks the box.
            String viaBanco = Funcoes.textoVazio(StringUtil.getValor(xml, VIA_BANCO, true)) ? "false" : StringUtil.getValor(xml, VIA_BANCO, true); //integração via banco é false por padrão
            checkViaBanco.setSelected(viaBanco.equalsIgnoreCase("true"));
            textUsuarioTasy.setText(StringUtil.getValor(xml, USUARIO_TASY, true));
            // setSelected fires no ActionEvent, so the PDF box is disabled here by hand to match a
            // loaded database mode.
            if (checkViaBanco.isSelected()){
                checkEnviarResultadosPdf.setEnabled(false);
            }
            // A missing or empty PDF tag counts as true; only a non-empty value other than 'true',
            // such as 'false', leaves it unticked.
            checkEnviarResultadosPdf.setSelected(Funcoes.textoVazio(enviarPdf) || enviarPdf.equalsIgnoreCase("true")); //enviar PDF é true por padrão
            // In database mode the five connection fields come from IpBD, PortaBD, NomeBD,
            // UsuarioConexao and SenhaConexao; otherwise from the web service tags. These are the
            // same pairs getXML writes.
            if (StringUtil.getBoolean(viaBanco)){
                textSenhaTasy.setText(StringUtil.getValor(xml, "SenhaConexao", true));
                textIpWs.setText(StringUtil.getValor(xml, "IpBD", true));
                textPortaWs.setText(StringUtil.getValor(xml, "PortaBD", true));
                textUsuarioBanco.setText(StringUtil.getValor(xml, "UsuarioConexao", true));
                textBancoTasy.setText(StringUtil.getValor(xml, "NomeBD", true));
            }
            else{
                textIpWs.setText(StringUtil.getValor(xml, IP_WEBSERVICE, true));
                textPortaWs.setText(StringUtil.getValor(xml, PORTA_WEBSERVICE, true));
                textSenhaTasy.setText(StringUtil.getValor(xml, SENHA_TASY, true));
                textUsuarioBanco.setText(StringUtil.getValor(xml, USUARIO_BANCO, true));
                textBancoTasy.setText(StringUtil.getValor(xml, BANCO_TASY, true));
            }
        }
    }

    /**
     * Writes an IntegracaoHospital element with one child per setting, under the tags setXML
     * reads; combo values are written through toString(). On any exception it shows the message
     * and returns null, so callers must handle a null result.
     */
    public String getXML() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("IntegracaoHospital");
            xml.escrever("NomeIntegracaoHospital", IntegracaoHospitalTasy.getNomeIntegracaoHospital());
            xml.escrever(FILIAL_EVTEVEX, textFilial.getText());
            xml.escrever(ESTACAO, textEstacao.getText());
            xml.escrever(USUARIO_EVTEVEX, textUsuarioEvtevex.getText());
            xml.escrever(COLETA, textColeta.getText());
            xml.escrever(DESTINO, textDestino.getText());
            xml.escrever(CONSELHO_MEDICO, comboConselho.getSelectedItem().toString());
            xml.escrever(UF_MEDICO, comboUF.getSelectedItem().toString());
            xml.escrever(CRM_MEDICO, textMedico.getText());
            xml.escrever(CODIGO_ESTABELECIMENTO, textEstabelecimento.getText());
            xml.escrever(USUARIO_TASY, textUsuarioTasy.getText());
            // Booleans are stored as the strings 'true' and 'false', the form setXML tests for.
            xml.escrever(ENVIAR_RESULTADOS_PDF, checkEnviarResultadosPdf.isSelected() ? "true" : "false");
            xml.escrever(VIA_BANCO, checkViaBanco.isSelected() ? "true" : "false");
            // Only one set of connection tags is written, chosen by checkViaBanco; the same five
            // fields feed either set.
            if(!checkViaBanco.isSelected()){
                xml.escrever(IP_WEBSERVICE, textIpWs.getText());
                xml.escrever(PORTA_WEBSERVICE, textPortaWs.getText());
                xml.escrever(BANCO_TASY, textBancoTasy.getText());
                xml.escrever(USUARIO_BANCO, textUsuarioBanco.getText());
                xml.escrever(SENHA_TASY, textSenhaTasy.getText());
            }
            else{
                xml.escrever("IpBD", textIpWs.getText());
                xml.escrever("PortaBD", textPortaWs.getText());
                xml.escrever("NomeBD", textBancoTasy.getText());
                xml.escrever("UsuarioConexao", textUsuarioBanco.getText());
                xml.escrever("SenhaConexao", textSenhaTasy.getText());
            }
            xml.fechar("IntegracaoHospital");
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }
        return xml.getXML();
    }

    /**
     * Reports whether the last close came from a successful Salvar; meant to be read after the
     * modal setVisible(true) returns.
     */
    public boolean ok() {
        return ok;
    }
}
