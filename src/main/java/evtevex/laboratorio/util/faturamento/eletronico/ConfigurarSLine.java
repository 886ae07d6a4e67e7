/*
 * Edits, in a modal Swing dialog, the settings of one electronic billing export: registration
 * number, installation identifier, document title, send option, SMS mode and message, and the
 * send-as-operator flag. setXML fills the widgets from an XML string, and getXML writes them back
 * as XML. Both use the same tag-name constants, so a value written by getXML is found again by
 * setXML. The enums pair the numeric code kept in the XML with the label shown in a combo. When
 * Salvar is pressed, actionPerformed checks the fields, then hides the dialog and records in ok
 * whether it was confirmed.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class ConfigurarSLine extends JDialog implements ActionListener {

    /**
     * Has a single constant. getXML always writes RE under the tipoDocumento tag, and setXML never
     * reads that tag back.
     */
    public enum TipoDocumento {
        RE("RE");

        public String codigo;

        TipoDocumento(String codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * codigo is the number stored in the XML and matched by the switch in setXML. toString returns
     * descricao, so the combo shows the Portuguese label instead of the constant name.
     */
    public enum TituloDocumento {
        IDENTIFICACAO(0, "Identificação"),
        IDENTIFICACAO_E_NOME(1, "Identificação e Nome"),
        NOME_E_IDENTIFICACAO(2, "Nome e Identificação"),
        NOME(3, "Nome");
        public int codigo;
        public String descricao;

        TituloDocumento(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        @Override
        public String toString() {
            return descricao;
        }
    }

    /**
     * Codes 0 to 3 exist here, but comboOpcaoEnvio lists only the first three, and setXML maps
     * only 0, 1 and 2.
     */
    public enum OpcaoEnvio {
        NOVO_DOCUMENTO(0, "Novo documento"),
        REENVIO_SOLICITACAO_USUARIO(1, "Reenvio por solicitação do usuário"),
        REENVIO_CORRECAO_ERRO(2, "Reenvio para correção de erro"),
        REENVIO_RESULTADO_PARCIAL(3, "Reenvio com resultado parcial");

        public int codigo;
        public String descricao;

        OpcaoEnvio(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        @Override
        public String toString() {
            return descricao;
        }
    }

    /**
     * The combo and setXML cover only codes 0 to 2, so codes 3 and 4 are selected nowhere in this
     * dialog.
     */
    public enum EnvioSMS {
        NAO_ENVIAR(0, "Não enviar"),
        SOMENTE_AUTORIZADO(1, "Somente com autorização"),
        SEMPRE_ENVIAR(2, "Sempre enviar"),
        RESULTADO_LIBERADO_ANTES_PREVISTO(3, "Resultado liberado antes do previsto"),
        RESULTADO_LIBERADO_COM_ATRASO(4, "Resultado liberado com atraso");

        public int codigo;
        public String descricao;

        EnvioSMS(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        @Override
        public String toString() {
            return descricao;
        }
    }

    /**
     * These tag names are shared by setXML and getXML. If one is renamed, setXML no longer finds
     * values written under the old name.
     */
    public static final String SL_TIPO = "tipoDocumento";
    public static final String SL_TITULO_DOCUMENTO = "tituloDocumento";
    public static final String IDENTIFICADOR_INSTALACAO = "identificadorInstalacao";
    public static final String OPCAO_ENVIO = "opcaoEnvio";
    public static final String ENVIAR_SMS = "enviarSms";
    public static final String MENSAGEM_SMS = "mensagemSms";
    public static final String OPER_REGANS = "registroAns";
    public static final String ENVIAR_COMO_OPERADORA = "enviarComoOperadora";
    private JLabel labelRegistroAns = new JLabel("Registro ANS");
    private TTextField textRegistroAns = new TTextField(6, TTextField.INTEIRO);
    private JLabel labelIdentificadorInstalacao = new JLabel("Identificador da Instalação");
    private TTextField textIdentificadorInstalacao = new TTextField(2, TTextField.TEXTO);
    private JLabel labelTituloDocumento = new JLabel("Título do Documento");
    private JComboBox comboTituloDocumento = new JComboBox(new Object[]{
                TituloDocumento.IDENTIFICACAO,
                TituloDocumento.IDENTIFICACAO_E_NOME,
                TituloDocumento.NOME_E_IDENTIFICACAO,
                TituloDocumento.NOME
            });
    private JLabel labelOpcaoEnvio = new JLabel("Opção de Envio");
    /**
     * Holds three of the four OpcaoEnvio values, in code order.
     */
    private JComboBox comboOpcaoEnvio = new JComboBox(new Object[]{
                OpcaoEnvio.NOVO_DOCUMENTO,
                OpcaoEnvio.REENVIO_SOLICITACAO_USUARIO,
                OpcaoEnvio.REENVIO_CORRECAO_ERRO
            });
    private JLabel labelEnvioSms = new JLabel("Envio de SMS");
    private JComboBox comboEnvioSms = new JComboBox(new Object[]{
                EnvioSMS.NAO_ENVIAR,
                EnvioSMS.SOMENTE_AUTORIZADO,
                EnvioSMS.SEMPRE_ENVIAR
            });
    private JLabel labelSms = new JLabel("Mensagem SMS (máx. 122 caracteres)");
    /**
     * DocSms(122) caps the text at the 122 characters given in labelSms. The cap applies to typed
     * and pasted text, and also when setXML loads a longer message, because setText goes through
     * insertString.
     */
    private JTextArea areaSms = new JTextArea(new DocSms(122));
    private JScrollPane scrollArea = new JScrollPane(areaSms);
    private JCheckBox checkEnviarComoOperadora = new JCheckBox("Enviar como operadora");
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonCancelar = new JButton("Cancelar");
    /**
     * Stays false until Salvar passes every check in actionPerformed; ok() reads it.
     */
    private boolean ok = false;

    public ConfigurarSLine(JDialog owner) {
        super(owner, "Configurando SLine");
        montaTela();
    }

    /**
     * The two constructors differ only in owner type, and both build the layout through montaTela.
     */
    public ConfigurarSLine(JFrame owner) {
        super(owner, "Configurando SLine");
        montaTela();
    }

    /**
     * Lays out every field in a single column, one per grid row, by incrementing gridy before each
     * add. The buttons go in a separate right-aligned panel at the bottom. The size is fixed at
     * 260 by 380 and set before setLocationRelativeTo, which centres the dialog over its owner
     * using that size.
     */
    public void montaTela() {
        this.setSize(new Dimension(260, 380));
        this.setResizable(false);
        this.setLocationRelativeTo(this.getOwner());
        this.setModal(true);
        JPanel panelCentro = new JPanel(new GridBagLayout());
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this.setLayout(new BorderLayout());
        this.add(panelCentro, BorderLayout.CENTER);
        this.add(panelBotoes, BorderLayout.SOUTH);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 0, 1);
        panelCentro.add(labelRegistroAns, c);
        c.gridy++;
        panelCentro.add(textRegistroAns, c);
        c.gridy++;
        panelCentro.add(labelIdentificadorInstalacao, c);
        c.gridy++;
        panelCentro.add(textIdentificadorInstalacao, c);
        c.gridy++;
        panelCentro.add(labelTituloDocumento, c);
        c.gridy++;
        panelCentro.add(comboTituloDocumento, c);
        c.gridy++;
        panelCentro.add(labelOpcaoEnvio, c);
        c.gridy++;
        panelCentro.add(comboOpcaoEnvio, c);
        c.gridy++;
        panelCentro.add(labelEnvioSms, c);
        c.gridy++;
        panelCentro.add(comboEnvioSms, c);
        c.gridy++;
        panelCentro.add(checkEnviarComoOperadora, c);
        c.gridy++;
        panelCentro.add(labelSms, c);
        c.gridy++;
        // Only the SMS area gets vertical weight and BOTH fill, so all spare height goes to it
        // while the rows above keep their preferred height.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panelCentro.add(scrollArea, c);
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        buttonSalvar.addActionListener(this);
        buttonCancelar.addActionListener(this);
        Funcoes.montaEnter(panelCentro);
        Funcoes.montaEnter(panelBotoes);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // ok is held locally during validation and stored only on close. If a check fails, the
        // method returns with the dialog still open. Cancelar skips every check and closes with ok false.
        boolean ok = e.getSource() == buttonSalvar;
        // Checks run in field order and stop at the first failure, which is reported and given
        // focus. A combo built from a non-empty array starts with index 0 selected, so the three
        // index checks fail only if the selection was cleared.
        if (ok && Funcoes.textoVazio(this.textRegistroAns)) {
            Funcoes.mensagem(this, "O código do registro na ANS deve ser preenchido.",
                    Funcoes.MENSAGEM_AVISO);
            this.textRegistroAns.grabFocus();
            return;
        } else if (ok && Funcoes.textoVazio(this.textIdentificadorInstalacao)) {
            Funcoes.mensagem(this, "O identificador de instalação deve ser preenchido.",
                    Funcoes.MENSAGEM_AVISO);
            this.textIdentificadorInstalacao.grabFocus();
            return;
        } else if (ok && this.comboTituloDocumento.getSelectedIndex() == -1) {
            Funcoes.mensagem(this, "O título do documento deve ser configurado.",
                    Funcoes.MENSAGEM_AVISO);
            this.comboTituloDocumento.grabFocus();
            return;
        } else if (ok && this.comboOpcaoEnvio.getSelectedIndex() == -1) {
            Funcoes.mensagem(this, "A opção de envio deve ser configurada.",
                    Funcoes.MENSAGEM_AVISO);
            this.comboOpcaoEnvio.grabFocus();
            return;
        } else if (ok && this.comboEnvioSms.getSelectedIndex() == -1) {
            Funcoes.mensagem(this, "O envio de SMS deve ser configurado.",
                    Funcoes.MENSAGEM_AVISO);
            this.comboEnvioSms.grabFocus();
            return;
        }
        // Assigns the field from the local. Hiding the modal dialog lets the code that called
        // setVisible(true) continue and read ok().
        this.ok = ok;
        this.setVisible(false);
    }

    public boolean ok() {
        return ok;
    }

    /**
     * A null xml leaves every widget as it was. For each combo, an empty value falls back to code
     * 0 and a numeric value picks the matching constant. Integer.parseInt throws
     * NumberFormatException on non-numeric text, which leaves the combos after it unloaded.
     * Example: enviarSms "2" selects SEMPRE_ENVIAR, while a missing opcaoEnvio selects
     * NOVO_DOCUMENTO.
     */
    public void setXML(String xml) {
        if (xml != null) {
            this.textRegistroAns.setText(StringUtil.getValor(xml, OPER_REGANS));
            this.textIdentificadorInstalacao.setText(StringUtil.getValor(xml, IDENTIFICADOR_INSTALACAO));
            this.areaSms.setText(StringUtil.getValor(xml, MENSAGEM_SMS));
            checkEnviarComoOperadora.setSelected(StringUtil.getBoolean(xml, ENVIAR_COMO_OPERADORA));
            String auxValor = StringUtil.getValor(xml, ENVIAR_SMS);
            Integer auxCodigo = null;
            if (Funcoes.textoVazio(auxValor)) {
                auxCodigo = EnvioSMS.NAO_ENVIAR.codigo;
            } else {
                auxCodigo = Integer.parseInt(auxValor);
            }
            // Both branches above assign auxCodigo, so it is never null here and unboxing in the
            // switch cannot fail. A code with no case, such as 3, leaves the previous selection in
            // place.
            switch (auxCodigo) {
                case 0:
                    comboEnvioSms.setSelectedItem(EnvioSMS.NAO_ENVIAR);
                    break;
                case 1:
                    comboEnvioSms.setSelectedItem(EnvioSMS.SOMENTE_AUTORIZADO);
                    break;
                case 2:
                    comboEnvioSms.setSelectedItem(EnvioSMS.SEMPRE_ENVIAR);
                    break;
            }
            auxValor = StringUtil.getValor(xml, OPCAO_ENVIO);
            auxCodigo = null;
            if (Funcoes.textoVazio(auxValor)) {
                auxCodigo = OpcaoEnvio.NOVO_DOCUMENTO.codigo;
            } else {
                auxCodigo = Integer.parseInt(auxValor);
            }
            switch (auxCodigo) {
                case 0:
                    comboOpcaoEnvio.setSelectedItem(OpcaoEnvio.NOVO_DOCUMENTO);
                    break;
                case 1:
                    comboOpcaoEnvio.setSelectedItem(OpcaoEnvio.REENVIO_SOLICITACAO_USUARIO);
                    break;
                case 2:
                    comboOpcaoEnvio.setSelectedItem(OpcaoEnvio.REENVIO_CORRECAO_ERRO);
                    break;
            }
            auxValor = StringUtil.getValor(xml, SL_TITULO_DOCUMENTO);
            auxCodigo = null;
            if (Funcoes.textoVazio(auxValor)) {
                auxCodigo = TituloDocumento.IDENTIFICACAO.codigo;
            } else {
                auxCodigo = Integer.parseInt(auxValor);
            }
            // Unlike the other two combos, all four title codes have a case here.
            switch (auxCodigo) {
                case 0:
                    comboTituloDocumento.setSelectedItem(TituloDocumento.IDENTIFICACAO);
                    break;
                case 1:
                    comboTituloDocumento.setSelectedItem(TituloDocumento.IDENTIFICACAO_E_NOME);
                    break;
                case 2:
                    comboTituloDocumento.setSelectedItem(TituloDocumento.NOME_E_IDENTIFICACAO);
                    break;
                case 3:
                    comboTituloDocumento.setSelectedItem(TituloDocumento.NOME);
                    break;
            }
        }
    }

    /**
     * Builds the XML by appending one tag per field, in a fixed order, inside a
     * faturamentoEletronico root, with the protocol name from SLine first. Each combo must have a
     * selection: casting a null selected item succeeds, but reading codigo from it throws
     * NullPointerException. Example: selecting Nome writes tituloDocumento with the value 3.
     */
    public String getXML() {
        StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
        buf.append("<protocolo>").append(SLine.getNomeProtocolo()).append("</protocolo>");
        buf.append(StringUtil.getTag(OPER_REGANS, this.textRegistroAns.getText()));
        // Always RE, whatever is chosen in the dialog.
        buf.append(StringUtil.getTag(SL_TIPO, TipoDocumento.RE.codigo));
        buf.append(StringUtil.getTag(IDENTIFICADOR_INSTALACAO, this.textIdentificadorInstalacao.getText()));
        buf.append(StringUtil.getTag(SL_TITULO_DOCUMENTO, String.valueOf(((TituloDocumento)comboTituloDocumento.getSelectedItem()).codigo)));
        buf.append(StringUtil.getTag(ENVIAR_SMS, String.valueOf(((EnvioSMS)comboEnvioSms.getSelectedItem()).codigo)));
        buf.append(StringUtil.getTag(OPCAO_ENVIO, String.valueOf(((OpcaoEnvio)comboOpcaoEnvio.getSelectedItem()).codigo)));
        buf.append(StringUtil.getTag(MENSAGEM_SMS, this.areaSms.getText()));
        // Written as the literal true or false, under the same tag that setXML reads with
        // StringUtil.getBoolean.
        buf.append(StringUtil.getTag(ENVIAR_COMO_OPERADORA, checkEnviarComoOperadora.isSelected() ? "true" : "false"));
        buf.append("</faturamentoEletronico>");
        return buf.toString();
    }

    // Documento que corta o texto inserido no limite de caracteres
    class DocSms extends PlainDocument {

        /**
         * Limits the whole document's length, not the size of each insertion.
         */
        int maxLength;

        public DocSms(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void insertString(int offset, String texto, AttributeSet atributos) throws BadLocationException {
            // With maxLength 122, pasting 5 characters into a 120-character text gives length 2, so
            // only the first 2 are kept. At 122 characters the length is 0, and nothing is inserted.
            int length = texto.length();
            if (getLength() + length > maxLength) {
                length = maxLength - getLength();
            }
            super.insertString(offset, texto.substring(0, length), atributos);
        }
    }
}
