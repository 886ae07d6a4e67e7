/*
 * Lets the user build a table of exam result associations for the G-Hosp integration; each row
 * pairs a unique description and a variable with a result-value field and a unit field chosen from
 * report field names. setCamposLaudo supplies those names and fills both combos, and carregaDados
 * appends rows parsed from XML saved earlier. OK adds or overwrites a row, Space on a selected row
 * loads it for editing, and Delete removes it after confirmation. The table model is the only
 * store of rows: getXmlAssociacaoCampos serializes it, and getXmlIntegracaoHospital wraps that
 * output with the protocol. The search buttons need setExameMatColeta and setCamposLaudo to have
 * been called first.
 */
package evtevex.integracaohospitais.util.ghosp;

import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConfiguradorExamesGHosp extends AbstractConfiguradorExamesIntegracaoHospital implements WindowListener {

    /**
     * Tag names used when each association item is written; carregaDados reads the same names as
     * literal strings, so a rename here must also be made there, or saved items stop loading.
     */
    public static final String TAG_EXAME_XML_LISTA_ITENS = "listaitens";
    public static final String TAG_EXAME_XML_ITEM = "item";
    public static final String TAG_EXAME_XML_DESCRICAO = "descricao";
    public static final String TAG_EXAME_XML_VARIAVEL = "variavel";
    public static final String TAG_EXAME_XML_VALOR_RESULTADO = "valorresultado";
    public static final String TAG_EXAME_XML_UNIDADE = "unidade";
    private TTextField textDescricao = new TTextField(100);
    private JComboBox comboValorResultado = new JComboBox();
    private JComboBox comboUnidadeMedida = new JComboBox();
    private TTextField textVariavel = new TTextField(50);
    private JLabel labelDescricao = new JLabel("Descrição");
    private JLabel labelVariavel = new JLabel("Variável");
    private JLabel labelValorResultado = new JLabel("Valor do resultado");
    private JLabel labelUnidadeMedida = new JLabel("Unidade de medida");
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Descrição", "Variável", "Valor do resultado", "Unidade de medida"});
    private JTable table = new JTable(modelo);
    private JScrollPane scroll = new JScrollPane(table);
    private JButton buttonOK = new JButton("OK");
    private JButton buttonPesquisaUnidadeMedida = new JButton();
    private JButton buttonPesquisaResultado = new JButton();
    /**
     * Column indexes into modelo, in the order given to its constructor; getXmlAssociacaoCampos
     * uses the literals 0 to 3 in the same order.
     */
    private static final int COLUNA_DESCRICAO = 0;
    private static final int COLUNA_VARIAVEL = 1;
    private static final int COLUNA_VALOR_RESULTADO = 2;
    private static final int COLUNA_UNIDADE_MEDIDA = 3;
    private ExameMatCol exameMatColeta = null;
    /**
     * Report field names; null until setCamposLaudo is called, and both search buttons iterate
     * over this array.
     */
    private String[] camposLaudo = null;
    /**
     * Index of the row being edited, or -1 when OK should append a new row; modificaLinha sets it
     * and each successful OK resets it.
     */
    private int linhaEdicao = -1;

    /**
     * Returns null for an owner that is neither a Frame nor a Dialog, including null; both
     * branches use the same fixed title.
     */
    public static ConfiguradorExamesGHosp novaInstancia(Window pai, String xmlIntegracaoHospital, String xmlAssociacaoCampos) {
        if (pai instanceof Frame) {
            return new ConfiguradorExamesGHosp((Frame) pai, "Associando campos de resultados - G-HOSP", xmlIntegracaoHospital, xmlAssociacaoCampos);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorExamesGHosp((Dialog) pai, "Associando campos de resultados - G-HOSP", xmlIntegracaoHospital, xmlAssociacaoCampos);
        }
        return null;
    }

    public ConfiguradorExamesGHosp(Dialog pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos) {
        super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
        montaTela();
    }

    public ConfiguradorExamesGHosp(Frame pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos) {
        super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
        this.xmlIntegracaoHospital = xmlIntegracaoHospital;
        montaTela();
    }

    private void montaTela() {
        getPanelCentral().setLayout(new GridBagLayout());
        setSize(new Dimension(700, 500));
        ScreenUtil.centralizar(this);

        buttonPesquisaResultado.setFocusable(false);
        buttonPesquisaUnidadeMedida.setFocusable(false);

        // Row 0 holds the captions. After the value caption, gridx advances by 2 so the unit
        // caption skips the search-button column and sits in column 4, above the unit combo.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 1);
        c.weightx = 0.0;
        c.weighty = 0.0;
        labelDescricao.setLabelFor(textDescricao);
        labelDescricao.setDisplayedMnemonic('D');
        getPanelCentral().add(labelDescricao, c);
        c.gridx++;
        labelValorResultado.setLabelFor(textVariavel);
        labelValorResultado.setDisplayedMnemonic('V');
        getPanelCentral().add(labelVariavel, c);
        c.gridx++;
        labelValorResultado.setLabelFor(comboValorResultado);
        labelValorResultado.setDisplayedMnemonic('V');
        getPanelCentral().add(labelValorResultado, c);
        c.gridx += 2;
        labelUnidadeMedida.setLabelFor(comboUnidadeMedida);
        labelUnidadeMedida.setDisplayedMnemonic('U');
        getPanelCentral().add(labelUnidadeMedida, c);

        // Inputs go to gridy 3, and GridBagLayout gives the empty rows 1 and 2 no height, so the
        // inputs sit right under the captions. Only the description field grows horizontally
        // (weightx 1).
        c.gridy += 3;
        c.gridx = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        textDescricao.setPreferredSize(new Dimension(180, 20));
        textDescricao.setMinimumSize(new Dimension(180, 20));
        getPanelCentral().add(textDescricao, c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        textVariavel.setPreferredSize(new Dimension(130, 20));
        textVariavel.setMinimumSize(new Dimension(130, 20));
        getPanelCentral().add(textVariavel, c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        comboValorResultado.setPreferredSize(new Dimension(130, 20));
        comboValorResultado.setMinimumSize(new Dimension(130, 20));
        getPanelCentral().add(comboValorResultado, c);
        c.gridx++;
        buttonPesquisaResultado.setPreferredSize(new Dimension(40, 20));
        buttonPesquisaResultado.setMinimumSize(new Dimension(30, 20));
        buttonPesquisaResultado.setMargin(new Insets(1, 1, 1, 1));
        Funcoes.imagemPesquisa(buttonPesquisaResultado);
        getPanelCentral().add(buttonPesquisaResultado, c);
        c.gridx++;
        comboUnidadeMedida.setPreferredSize(new Dimension(130, 20));
        comboUnidadeMedida.setMinimumSize(new Dimension(130, 20));
        getPanelCentral().add(comboUnidadeMedida, c);
        c.gridx++;
        buttonPesquisaUnidadeMedida.setPreferredSize(new Dimension(40, 20));
        buttonPesquisaUnidadeMedida.setMinimumSize(new Dimension(30, 20));
        buttonPesquisaUnidadeMedida.setMargin(new Insets(1, 1, 1, 1));
        Funcoes.imagemPesquisa(buttonPesquisaUnidadeMedida);
        getPanelCentral().add(buttonPesquisaUnidadeMedida, c);
        c.gridx++;
        buttonOK.setPreferredSize(new Dimension(30, 20));
        buttonOK.setMinimumSize(new Dimension(30, 20));
        buttonOK.setMargin(new Insets(1, 1, 1, 1));
        buttonOK.setMnemonic('K');
        getPanelCentral().add(buttonOK, c);

        c.gridy++;
        c.gridx = 0;
        // The table spans all seven input columns (0 to 6) and takes all extra width and height.
        c.gridwidth = 7;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        getPanelCentral().add(scroll, c);

        modelo.setColumnSize(new int[]{0, 70, 150, 140}, table);
        montaListeners();
        ScreenUtil.requisitarFoco(textDescricao);
    }

    private void montaListeners() {

        // Keys act only when a row is selected: Space loads the row into the editors, and Delete
        // asks before removing it.
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int linha = table.getSelectedRow();
                if (linha > -1) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        modificaLinha(linha);
                    } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        removeLinha(linha);
                    }
                }
            }
        });

        buttonOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adicionaAssociacao();
            }
        });

        buttonPesquisaUnidadeMedida.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                configuraCampoUnidadeMedida();
            }
        });

        buttonPesquisaResultado.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                configuraCampoResultado();
            }
        });
    }

    private void preencheCombosCamposLaudo() {
        if (camposLaudo == null) {
            return;
        }

        // Sorts the caller's array in place with the default-locale Collator, so names follow
        // language ordering rather than raw char codes, and getCamposLaudo returns the sorted
        // array.
        Arrays.sort(camposLaudo, Collator.getInstance());
        // The leading empty item is what the form resets to after OK. The unit combo becomes
        // editable so a unit name outside the list can be typed, while the value combo stays
        // limited to the list. Items are appended on every call and never cleared.
        comboUnidadeMedida.addItem("");
        comboUnidadeMedida.setEditable(true);
        comboValorResultado.addItem("");
        for (String campo : camposLaudo) {
            comboUnidadeMedida.addItem(campo);
            comboValorResultado.addItem(campo);
        }
    }

    /**
     * Validation runs first. In edit mode the row at linhaEdicao is overwritten; otherwise a new
     * row is appended unless its description already exists.
     */
    private void adicionaAssociacao() {

        if (validaCamposAdicao() == false) {
            return;
        }

        String campoValorResultado = null, campoUnidadeMedida = null;

        // Combo selections can be null, so they are read with a check; after validation both hold
        // non-empty text.
        if (comboValorResultado.getSelectedItem() != null) {
            campoValorResultado = comboValorResultado.getSelectedItem().toString();
        }

        if (comboUnidadeMedida.getSelectedItem() != null) {
            campoUnidadeMedida = comboUnidadeMedida.getSelectedItem().toString();
        }

        // Edit mode skips the duplicate-description check, so an edited row is never compared with
        // the other rows.
        if (linhaEdicao > -1) {

            modelo.setValueAt(textDescricao.getText(), linhaEdicao, COLUNA_DESCRICAO);
            modelo.setValueAt(textVariavel.getText(), linhaEdicao, COLUNA_VARIAVEL);
            modelo.setValueAt(campoUnidadeMedida, linhaEdicao, COLUNA_UNIDADE_MEDIDA);
            modelo.setValueAt(campoValorResultado, linhaEdicao, COLUNA_VALOR_RESULTADO);
            textDescricao.clear();
            comboValorResultado.setSelectedItem("");
            comboUnidadeMedida.setSelectedItem("");
            textVariavel.setText("");
            linhaEdicao = -1;
            ScreenUtil.requisitarFoco(textDescricao);

        } else {

            // The description match ignores case: with "Glicose" already in the table, adding
            // "GLICOSE" is refused and the entry stays in the fields.
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValueAt(i, COLUNA_DESCRICAO).toString().equalsIgnoreCase(textDescricao.getText())) {
                    Funcoes.mensagem(this, "A descrição já existe.\nUtilize outra descrição.", JOptionPane.WARNING_MESSAGE);
                    ScreenUtil.requisitarFoco(textDescricao);
                    return;
                }
            }

            modelo.addLine(new Object[]{
                        textDescricao.getText(),
                        textVariavel.getText(),
                        campoValorResultado,
                        campoUnidadeMedida
                    });
            // Clearing every editor and resetting linhaEdicao returns the form to add mode.
            textDescricao.clear();
            comboValorResultado.setSelectedItem("");
            comboUnidadeMedida.setSelectedItem("");
            textVariavel.setText("");
            linhaEdicao = -1;
            ScreenUtil.requisitarFoco(textDescricao);
        }
    }

    /**
     * Checks run in on-screen order and stop at the first empty value, which gets a warning and
     * focus. The blank combo entry counts as empty, so all four values are required.
     */
    private boolean validaCamposAdicao() {
        if (Funcoes.textoVazio(textDescricao)) {
            Funcoes.mensagem(this, "A descrição deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textDescricao);
            return false;
        }
        if (Funcoes.textoVazio(textVariavel)) {
            Funcoes.mensagem(this, "A variável deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textVariavel);
            return false;
        }
        if (comboValorResultado.getSelectedItem() == null || Funcoes.textoVazio(comboValorResultado.getSelectedItem().toString())) {
            Funcoes.mensagem(this, "O valor do resultado deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(comboValorResultado);
            return false;
        }
        if (comboUnidadeMedida.getSelectedItem() == null || Funcoes.textoVazio(comboUnidadeMedida.getSelectedItem().toString())) {
            Funcoes.mensagem(this, "A unidade de medida deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(comboUnidadeMedida);
            return false;
        }
        return true;
    }

    /**
     * Sets linhaEdicao so the next OK overwrites this row. A non-editable JComboBox ignores
     * setSelectedItem for an item not in its list, so a stored value-field name missing from
     * camposLaudo leaves the previous selection on screen.
     */
    private void modificaLinha(int linha) {
        linhaEdicao = linha;
        textDescricao.setText(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
        textVariavel.setText(modelo.getValueAt(linha, COLUNA_VARIAVEL).toString());
        comboValorResultado.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_RESULTADO));
        comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, COLUNA_UNIDADE_MEDIDA));
        ScreenUtil.requisitarFoco(textDescricao);
    }

    /**
     * Only an explicit Yes removes the row; any other answer, or closing the prompt, keeps it.
     */
    private void removeLinha(int linha) {
        int resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA, true);
        if (resposta == JOptionPane.YES_OPTION) {
            modelo.removeLine(linha);
        }
    }

    /**
     * Asks exameMatColeta for a field name and selects the camposLaudo entry equal to it ignoring
     * case, using the list's own spelling. With no match the selection is unchanged; with several
     * matches the last one wins.
     */
    private void configuraCampoUnidadeMedida() {
        String propriedadeCampoNomeUnidade = exameMatColeta.configuraAssociaCamposDeResultado();
        for (String campo : camposLaudo) {
            if (campo.equalsIgnoreCase(propriedadeCampoNomeUnidade)) {
                comboUnidadeMedida.setSelectedItem(campo);
            }
        }
    }

    /**
     * Same lookup as the unit search, applied to the value combo.
     */
    private void configuraCampoResultado() {
        String propriedadeCampoNomeUnidade = exameMatColeta.configuraAssociaCamposDeResultado();
        for (String campo : camposLaudo) {
            if (campo.equalsIgnoreCase(propriedadeCampoNomeUnidade)) {
                comboValorResultado.setSelectedItem(campo);
            }
        }
    }

    /**
     * Every WindowListener callback is empty, so window events trigger nothing here.
     */
    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public String getXmlIntegracaoHospital() {
        // Returns null when the table has no rows. Otherwise the associations XML is nested inside
        // xmlexamehospital after a protocolo element holding the G_HOSP name; any exception is
        // shown to the user and null is returned.
        if (modelo.getRowCount() > 0) {
            XMLStringBuilder xml = new XMLStringBuilder();
            try {
                if (modelo.getRowCount() > 0) {
                    xml.abrir("xmlexamehospital");
                    xml.escrever("protocolo", ProtocoloIntegracaoHospital.G_HOSP.getNome());
                    xml.escrever(getXmlAssociacaoCampos());
                    xml.fechar("xmlexamehospital");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
                return null;
            }
            return xml.getXML();
        }
        return null;
    }

    @Override
    public String getXmlAssociacaoCampos() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {

            // Output nests xmlassociacaocampos, then listaitens, then one item per row whose
            // descricao, variavel, valorresultado and unidade come from columns 0 to 3. An empty
            // table still yields the two outer elements. A failure, such as toString on a null
            // cell, is shown to the user and yields null.
            xml.abrir("xmlassociacaocampos");
            {
                xml.abrir(TAG_EXAME_XML_LISTA_ITENS);

                for (int i = 0; i < modelo.getRowCount(); i++) {
                    xml.abrir(TAG_EXAME_XML_ITEM);
                    xml.escrever(TAG_EXAME_XML_DESCRICAO, modelo.getValueAt(i, 0).toString());
                    xml.escrever(TAG_EXAME_XML_VARIAVEL, modelo.getValueAt(i, 1).toString());
                    xml.escrever(TAG_EXAME_XML_VALOR_RESULTADO, modelo.getValueAt(i, 2).toString());
                    xml.escrever(TAG_EXAME_XML_UNIDADE, modelo.getValueAt(i, 3).toString());
                    xml.fechar(TAG_EXAME_XML_ITEM);
                }

                xml.fechar(TAG_EXAME_XML_LISTA_ITENS);
            }
            xml.fechar("xmlassociacaocampos");

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }

        return xml.getXML();
    }

    /**
     * Stores the array itself, so the sort in preencheCombosCamposLaudo also reorders the caller's
     * array.
     */
    public void setCamposLaudo(String[] camposResultado) {
        this.camposLaudo = camposResultado;
        preencheCombosCamposLaudo();
    }

    /**
     * Rows are appended to whatever the table already holds, so a second call adds the same rows
     * again.
     */
    public void carregaDados() {
        if (Funcoes.textoVazio(xmlIntegracaoHospital) == false) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            // Unlike the convenio dialog, this protocol match is case-sensitive.
            if (Funcoes.textoVazio(protocolo) == false && protocolo.equals(ProtocoloIntegracaoHospital.G_HOSP.getNome())) {
                String listaItens = StringUtil.getValor(xmlIntegracaoHospital, "listaitens");

                // Splitting the listaitens content on "<item>" leaves an empty first piece, which
                // is skipped below, and then one piece per item that runs up to the next "<item>",
                // so getValor finds each item's tags inside its own piece. For
                // "<item>A</item><item>B</item>" the pieces are "", "A</item>" and "B</item>".
                String itens[] = listaItens.split("<item>");
                for (int i = 0; i < itens.length; i++) {

                    String linha = itens[i];
                    if (Funcoes.textoVazio(linha) == false) {
                        String descricao = StringUtil.getValor(linha, "descricao");
                        String variavel = StringUtil.getValor(linha, "variavel");
                        String campoValorResultado = StringUtil.getValor(linha, "valorresultado");
                        String campoUnidadeMedida = StringUtil.getValor(linha, "unidade");

                        // An item missing any of its four values is skipped entirely instead of
                        // being loaded in part.
                        if (Funcoes.textoVazio(descricao) == false && Funcoes.textoVazio(variavel) == false
                                && Funcoes.textoVazio(campoValorResultado) == false && Funcoes.textoVazio(campoUnidadeMedida) == false) {
                            modelo.addLine(new Object[]{
                                        descricao, variavel, campoValorResultado, campoUnidadeMedida
                                    });
                        }
                    }
                }
            }
        }
        // Replaces the stored associations XML with what StringUtil.getValor extracts for its
        // xmlassociacaocampos element.
        if (Funcoes.textoVazio(xmlAssociacaoCampos) == false) {
           xmlAssociacaoCampos = StringUtil.getValor(xmlAssociacaoCampos, "xmlassociacaocampos", true);
        }
    }

    public String[] getCamposLaudo() {
        return camposLaudo;
    }

    public ExameMatCol getExameMatColeta() {
        return exameMatColeta;
    }

    /**
     * Must be set before either search button is pressed, since both call it without a null check.
     */
    public void setExameMatColeta(ExameMatCol exameMatColeta) {
        this.exameMatColeta = exameMatColeta;
    }
}
