/*
 * Runs a modal Swing dialog that edits a list of export results and turns that list into a tag
 * string and back. Each result is a description plus a list of Campo mappings from a model field
 * or fixed text to one of three destination names. setXml fills modeloResultados with one row per
 * result, holding the description and a live ArrayList of Campo objects, and getXml walks those
 * rows to rebuild the string. Opening a result copies its list into the lower grid and enables the
 * field panel; each field add, edit or delete then changes that same stored list.
 * editandoLinhaResultado and editandoLinhaCampo track which rows are open, with -1 meaning none.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * Classe criada para configurar os campos da exportação do Sistema SUS
 * Deve ser usado da seguinte forma
 *
 * ConfiguradorExportacaoSus.novaInstancia(parent[frame/dialog]).getXml()
 */
public class ConfiguradorExportacaoSus extends AbstractDialogoOKCancelar implements FabricaConfiguradorExportacaoResultado {

    /** Define a tag sus no xml exportando*/
    public static final String EXPORTAR_SUS = "exportarSus";

    /** Define as colunas da tabela de campos*/
    private final int COL_CAMPO_ORIGEM = 0;
    /**
     * Column indices of the field grid rows. TIPO holds the Campo type and POS holds the Campo's
     * index in the open result's list; setCamposResultado and addCampo write them, and the edit
     * and delete paths read them back.
     */
    private final int COL_CAMPO_DESTINO = 1;
    private final int COL_CAMPO_TIPO = 2;
    private final int COL_CAMPO_POS = 3;

    /** Define as colunas do grid do resultado*/
    private final int COL_RESULTADO_DESC = 0;
    /**
     * Column 1 of a result row holds the ArrayList<Campo> itself rather than text, so the casts
     * elsewhere read it back and edits reach the stored list directly.
     */
    private final int COL_RESULTADO_CAMPOS = 1;

    /** Define o tipo de origem dos valores para preencher este campo*/
    public static final String TIPO_TEXTO = "T";
    /**
     * Stored as a Campo's tipo: TIPO_TEXTO means origem is literal text from textTextoFixo, and
     * TIPO_MODELO means origem is a model field name from comboCampos.
     */
    public static final String TIPO_MODELO = "M";

    /** Define os Campos a serem exibidos*/
    private String[] camposSus = {"dsUnidade","vlReferencia","vlResultado"};
    private JComboBox comboCampos = ComponenteFactory.novoJComboBox(new Dimension(40,20));
    private JComboBox comboCamposSus = ComponenteFactory.novoJComboBox(new Dimension(40,20));
    private JLabel labelCampos = ComponenteFactory.novoJLabel("Campos do Modelo", 'm',null,comboCampos);
    private JLabel labelCampoDestino = ComponenteFactory.novoJLabel("Destino", 'd',null,comboCamposSus);
    private TTextField textTextoFixo = ComponenteFactory.novoTTextField(20, 3);
    private JLabel labelTextoFixo = ComponenteFactory.novoJLabel("Texto Fixo", 't',null,textTextoFixo);
        
    /** botao usado para adicionar os campos*/
    private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK",(char) 0, this,null,new Dimension(40,20));

    /** fabrica o modelo para trabalhar com os campos*/
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Origem", "Destino"});

    /** grid com os campos*/
    private JTable table = new JTable(modelo);

    /** scroll da grid*/
    private JScrollPane scroll = new JScrollPane(table);

    private JLabel labelResultado = new JLabel("Descrição do Resultado (dsResultado)");

    /** Utilizado para definir a descrição do resultado*/
    private TTextField textDescResultado = new TTextField();

    /** Usado para adicionar os diferente tipos de campo ao resultado*/
    private ModeloGridTable modeloResultados = new ModeloGridTable(new String[]{"Descrição do Resultado"});
    private JTable tableResultados = ComponenteFactory.novoJTable(modeloResultados);
    private JScrollPane scrollResultados = new JScrollPane(tableResultados);

    /** usado para adiciona o resultado*/
    private JButton buttonAddResultado = ComponenteFactory.novoJButton("Adiciona",(char)0,this,null,new Dimension(40,20));

    /** Contem os Componentes para informar a modelo e campos adicionais*/
    private JPanel panelCampos;

    /** identifica se estamos editando um campo*/
    private int editandoLinhaCampo = -1;

    /** Identifica se estamos editando um resultado*/
    private int editandoLinhaResultado = -1;

    /**
     * Cria o configurador conforme o tipo do pai (Dialog ou Frame)
     * @param pai janela pai
     * @return o configurador criado
     */
    public static ConfiguradorExportacaoSus novaInstancia(Object pai){
        // Anything that is not a Dialog is cast to Frame, so a parent of any other window type
        // throws ClassCastException here.
        if (pai instanceof Dialog){
            return new ConfiguradorExportacaoSus((Dialog) pai, "Resultado - Sistema SUS");
        } else {
            return new ConfiguradorExportacaoSus((Frame) pai, "Resultado - Sistema SUS");
        }
    }

    public ConfiguradorExportacaoSus(Dialog pai, String titulo){
        super(pai,titulo);
        montaTela();
    }

    public ConfiguradorExportacaoSus(Frame pai, String titulo){
        super(pai,titulo);
        montaTela();
    }
    
    /**
     * Builds a fixed 400x470 modal dialog: a description row with its add button, the results
     * grid, then panelCampos. panelCampos holds the destination combo, the model-field combo, the
     * fixed-text field, the OK button and the field grid. Listeners are attached after the combos
     * are filled, and the panel starts disabled until a result is opened.
     */
    private void montaTela() {
        setSize(new Dimension(400, 470));
        setResizable(false);
        setModal(true);

        JPanel panel = getPanelCentral();
        panelCampos = new JPanel(new GridBagLayout());
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        JPanel aux = new JPanel(new GridBagLayout());

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 4;
        // aux spans the four columns of the first row, so the description field and its button sit
        // on one line.
        panel.add(aux, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 2;
        aux.add(labelResultado, c);
        
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        textDescResultado.setPreferredSize(new Dimension(302, 20));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        aux.add(textDescResultado, c);

        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        buttonAddResultado.setPreferredSize(new Dimension(80,20));
        aux.add(buttonAddResultado, c);
        
        c.gridx = 0;
        // c still carries the aux constraints, whose gridy was 1, so the results grid lands in row
        // 2 and panelCampos in row 3. The empty row 1 takes no height in a GridBagLayout.
        c.gridy++;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(scrollResultados, c);

        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(panelCampos, c);
        
        c = new GridBagConstraints();
        c.gridx = 0;
        // Rows inside panelCampos are numbered from 1: the destination label, the destination
        // combo, the two input labels, the inputs with the OK button, then the field grid.
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 3;
        panelCampos.add(labelCampoDestino, c);

        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        comboCamposSus.setMinimumSize(new Dimension(40, 20));
        panelCampos.add(comboCamposSus, c);

        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 2;
        panelCampos.add(labelCampos, c);

        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 2;
        panelCampos.add(labelTextoFixo, c);

        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;
        comboCampos.setMinimumSize(new Dimension(40, 20));
        panelCampos.add(comboCampos, c);
        
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        textTextoFixo.setMinimumSize(new Dimension(80, 20));
        panelCampos.add(textTextoFixo, c);
        
        c.gridx = 3;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        buttonOKCampo.setMinimumSize(new Dimension(40, 20));
        buttonOKCampo.setMaximumSize(new Dimension(40, 20));
        panelCampos.add(buttonOKCampo, c);
        
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1 ;
        panelCampos.add(scroll, c);

        // Item order fixes the combo indices: dsUnidade is 0 and vlResultado is 2, the index
        // comboCampoSusStateChagend tests. Filling happens before the item listener is added
        // below, so selecting the first item here runs no toggle; the
        // comboCampos.setEnabled(false) at the end sets the matching start state instead.
        for (String item : camposSus) {
            comboCamposSus.addItem(item);
        }
        
        table.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE &&
                    table.getSelectedRow() > -1 &&
                    Funcoes.mensagem(ConfiguradorExportacaoSus.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    int pos = table.getSelectedRow();
                    // The list belongs to the open result, so the removal below changes the stored
                    // result directly. The grid row's POS column gives the list index.
                    ArrayList<Campo> campos = (ArrayList) modeloResultados.getValueAt(editandoLinhaResultado, COL_RESULTADO_CAMPOS);
                    // Integer.parseInt returns a primitive int, so ArrayList.remove(int) removes
                    // by index rather than by looking up an equal object.
                    campos.remove(Integer.parseInt(modelo.getValueAt(pos, COL_CAMPO_POS).toString()));
                    // The grid is rebuilt from the shortened list, which renumbers every POS
                    // value. For example, deleting index 1 of three entries makes the old index 2
                    // become 1.
                    setCamposResultado(campos);
                    // Keeps the field being edited pointing at the same row: deleting that row
                    // ends the edit, and deleting a row above it shifts it up. For example,
                    // editing row 3 and deleting row 1 leaves row 2 as the one being edited.
                    if (pos == editandoLinhaCampo) {
                        editandoLinhaCampo = -1;
                    } else if (pos < editandoLinhaCampo) {
                        editandoLinhaCampo--;
                    }
                } else if(e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1) {
                    // Space, like a double click, loads the selected field into the inputs for
                    // editing.
                    editCampo();
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editCampo();
                }
            }
        });

        tableResultados.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens the selected result, loading its fields into the grid and
                // enabling the field panel.
                if (e.getClickCount() == 2 && tableResultados.getSelectedRow() > -1) {
                    editResultado();
                }
            }
        });

       tableResultados.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE &&
                    tableResultados.getSelectedRow() > -1 &&
                    Funcoes.mensagem(ConfiguradorExportacaoSus.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    // Deleting any result closes the open one, even a different row, since row
                    // indices shift. The panel is disabled, the open index is reset and the field
                    // grid is emptied.
                    ScreenUtil.habilitarDesabilitarComponentes(panelCampos, false);
                    modeloResultados.removeLine(tableResultados.getSelectedRow());
                    editandoLinhaResultado = -1;
                    modelo.clear();
                } else if(e.getKeyCode() == KeyEvent.VK_SPACE && tableResultados.getSelectedRow() > -1) {
                    editResultado();
                }
            }
        });

        tableResultados.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editResultado();
                }
            }
        });
        
        comboCamposSus.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Only the SELECTED event is handled, so each change runs the toggle once
                    // rather than again for the DESELECTED event of the old item.
                    comboCampoSusStateChagend();
                }
            }
        });

        // The start state matches the first destination, dsUnidade, which takes fixed text; the
        // text field is left enabled by default.
        comboCampos.setEnabled(false);
        ScreenUtil.requisitarFoco(textDescResultado);
        // The field panel stays disabled until editResultado opens a result, since adding a field
        // needs editandoLinhaResultado.
        ScreenUtil.habilitarDesabilitarComponentes(panelCampos, false);
    }

    /**
     * Adiciona os campos para preencher no combo
     * @param campos nomes dos campos do modelo
     */
    public void setCampos(String[] campos){
        // A null array leaves the current items in place; an empty one clears the combo. Names are
        // stored lowercased.
        if (campos != null){
            comboCampos.removeAllItems();
            for (String s : campos) {
                comboCampos.addItem(s.toLowerCase());
            }
        }
    }
    
    /**
     * Retorna os campos preenchidos
     * Retorno:
     * <exportarSus>
     *  <resultado>
     *   <descricao>txt</descricao>
     *   <campos>
     *       <campo>
     *           <origem>txt</origem>
     *           <destino>dsUnidade</destino>
     *           <tipo>T</tipo>
     *       </campo>/n
     *       <campo>
     *           ...
     *       </campo>/n
     *    </campos>
     *  </resultado>
     * </exportarSus>
     * @return txt
     */
    @Override
    public String getXml(){
        StringBuilder buf = new StringBuilder();
        // Writes one <resultado> per result row, in grid order. The description and the serialized
        // field list are each wrapped by StringUtil.getTag, and the whole is wrapped in the
        // exportarSus tag.
        for (int i = 0; i < modeloResultados.getRowCount(); i++){
            buf.append("<resultado>");
            buf.append(StringUtil.getTag("descricao", modeloResultados.getValueAt(i, COL_RESULTADO_DESC).toString()));
            buf.append(StringUtil.getTag("campos", getCampos((ArrayList) modeloResultados.getValueAt(i, COL_RESULTADO_CAMPOS))));
            buf.append("</resultado>");
        }
        return StringUtil.getTag(EXPORTAR_SUS, buf.toString());
    }

    private String getCampos(ArrayList<Campo> campos){
        StringBuilder bui = new StringBuilder();
        // Tags are appended straight from the Campo values in list order, which is the order
        // setXml reads them back.
        for (Campo campo : campos) {
            bui.append("<campo>");
            bui.append("<origem>").append(campo.getOrigem()).append("</origem>");
            bui.append("<destino>").append(campo.getDestino()).append("</destino>");
            bui.append("<tipo>").append(campo.getTipo()).append("</tipo>");
            bui.append("</campo>/n");
        }
        return bui.toString();
    }

    /**
     * Seta o xml com os campos postos
     * @param xml xml no formato retornado por getXml
     */
    @Override
    public void setXml(String xml){
        if(xml != null){
            // Existing rows are replaced only when xml is non-null; a null argument leaves the
            // grid as it was.
            modeloResultados.clear();
            for (String resultado : StringUtil.getValores(xml, "resultado")){
                // Each result gets its own new list, which stays in the row and later receives the
                // field grid's edits.
                ArrayList<Campo> campos = new ArrayList<Campo>();
                String xmlCampos = StringUtil.getValor(resultado, "campos");
                for (String xmlCampo : StringUtil.getValores(xmlCampos, "campo")){
                    campos.add(new Campo(StringUtil.getValor(xmlCampo, "origem"),
                                         StringUtil.getValor(xmlCampo, "destino"),
                                         StringUtil.getValor(xmlCampo, "tipo")));
                }
                // Column order must match COL_RESULTADO_DESC and COL_RESULTADO_CAMPOS, because
                // getXml and the edit paths read the row by those indices.
                modeloResultados.addLine(new Object[]{StringUtil.getValor(resultado, "descricao"), campos});
            }
        }
    }

    private void setCamposResultado(ArrayList<Campo> campos){
        // A null list leaves the grid untouched. Each row stores origem, destino, tipo and the
        // Campo's list index, which setCampo and the delete handler use to reach the right list
        // entry.
        if (campos != null){
            modelo.clear();
            for (Campo campo : campos) {
                modelo.addLine(new Object[]{campo.getOrigem(), campo.getDestino(), campo.getTipo(), campos.indexOf(campo)});
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e){
        // Only the two local buttons are handled here; every other action goes to the base dialog.
        if (e.getSource() == buttonOKCampo){
            adicionar();
        } else if (e.getSource() == buttonAddResultado){
            adicionarResultado();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Acao chamada ao clicar no botao ok ou press enter
     */
    private void adicionar(){
        // precisamos não deixar gravar campos vazios
        if ((textTextoFixo.isEnabled() && Funcoes.textoVazio(textTextoFixo))){
            Funcoes.mensagem(this, "Campo texto deve ser preenchido", Funcoes.MENSAGEM_AVISO);
            return;
        }

        // Não pode deixar cadastrar um campo já existente
        if (modelo.localizar(COL_CAMPO_DESTINO, comboCamposSus.getSelectedItem().toString()) > -1 && editandoLinhaCampo < 0){
            Funcoes.mensagem(this, "Campo já cadastrado", Funcoes.MENSAGEM_AVISO);
            return;
        }
                
        // Branch order matters. An open field edit is saved first, replacing its list entry. Only
        // when no field is open is a new one appended, and only while a result is open. A new
        // model field is refused if its origin or destination is already in the grid: picking
        // origin hb when hb is already used adds nothing and shows no message. The
        // duplicate-destination check above applies only when no field is being edited.
        if (editandoLinhaCampo > -1 && textTextoFixo.isEnabled()){
            setCampo(TIPO_TEXTO, textTextoFixo.getText());
        } else if (editandoLinhaCampo > -1 && comboCampos.isEnabled()){
            setCampo(TIPO_MODELO, comboCampos.getSelectedItem().toString());
        } else if (comboCampos.isEnabled() &&
                   modelo.localizar(COL_CAMPO_ORIGEM, comboCampos.getSelectedItem().toString()) < 0 &&
                   modelo.localizar(COL_CAMPO_DESTINO, comboCamposSus.getSelectedItem().toString()) < 0 &&
                   editandoLinhaResultado > -1) {
            addCampo(TIPO_MODELO, comboCampos.getSelectedItem().toString());
        } else if (textTextoFixo.isEnabled() &&
                   !Funcoes.textoVazio(textTextoFixo) &&
                   editandoLinhaResultado > -1) {
            addCampo(TIPO_TEXTO, textTextoFixo.getText());
        }
        // The inputs are cleared and focus returns to the destination combo whether or not a field
        // was saved.
        textTextoFixo.clear();
        ScreenUtil.requisitarFoco(comboCamposSus);
    }

    /**
     * Replaces the field being edited. The value passed as destino becomes the Campo's origin, and
     * the destination comes from comboCamposSus. The list slot comes from the grid's POS column,
     * the grid's origin and destination cells are updated in place, and the edit ends.
     */
    private void setCampo(String tipo, String destino){
        ArrayList<Campo> campos = (ArrayList<Campo>) modeloResultados.getValueAt(editandoLinhaResultado, COL_RESULTADO_CAMPOS);
        Campo campo = new Campo(destino,comboCamposSus.getSelectedItem().toString(),tipo);
        campos.set(Integer.parseInt(modelo.getValueAt(editandoLinhaCampo, COL_CAMPO_POS).toString()), campo);
        modelo.setValueAt(campo.getDestino(), editandoLinhaCampo, COL_CAMPO_DESTINO);
        modelo.setValueAt(campo.getOrigem(), editandoLinhaCampo, COL_CAMPO_ORIGEM);
        editandoLinhaCampo = -1;
    }

    /**
     * Appends to the open result's list and mirrors the entry as a new grid row whose POS is the
     * new entry's index.
     */
    private void addCampo(String tipo, String origem){
        ArrayList<Campo> campos = (ArrayList<Campo>) modeloResultados.getValueAt(editandoLinhaResultado, COL_RESULTADO_CAMPOS);
        Campo campo = new Campo(origem,comboCamposSus.getSelectedItem().toString(),tipo);
        campos.add(campo);
        modelo.addLine(new Object[]{ campo.getOrigem(), campo.getDestino(), campo.getTipo(), campos.indexOf(campo)});
    }

    /**
     * Adds a new result with an empty field list, or renames the open one while keeping its
     * fields. A description already used by another row is refused, but reusing the open row's own
     * description is allowed: editing row 1 "Glicose" and saving "Glicose" finds position 1, which
     * equals the open row.
     */
    private void adicionarResultado(){
        if (Funcoes.textoVazio(textDescResultado)){
            Funcoes.mensagem(this, "Descrição para o resultado deve ser preenchida", Funcoes.MENSAGEM_AVISO);
            return;
        }
        int pos = modeloResultados.localizar(COL_RESULTADO_DESC, textDescResultado.getText());
        if (pos > -1 && pos != editandoLinhaResultado){
            Funcoes.mensagem(this, "Resultado já cadastrado", Funcoes.MENSAGEM_AVISO);
            return;
        }
        if (!Funcoes.textoVazio(textDescResultado)) {
            if (editandoLinhaResultado > -1) {
                modeloResultados.setValueAt(textDescResultado.getText(), editandoLinhaResultado, COL_RESULTADO_DESC);
                editandoLinhaResultado = -1;
            } else {
                modeloResultados.addLine(new Object[]{textDescResultado.getText(), new ArrayList<Campo>()});
            }
        }
        // Afterwards the field panel is disabled and the grid emptied, so fields for a new result
        // can be added only after opening it with a double click or Space.
        textDescResultado.clear();
        modelo.clear();
        ScreenUtil.requisitarFoco(comboCamposSus);
        ScreenUtil.habilitarDesabilitarComponentes(panelCampos, false);
    }

    private boolean validaExames(){
        if (modeloResultados.getRowCount() > 0){
            ArrayList<String> res = new ArrayList<String>();
            for(int i = 0; i < modeloResultados.getRowCount(); i ++){
               if (Funcoes.textoVazio(modeloResultados.getValueAt(i, COL_RESULTADO_CAMPOS).toString())){
                    res.add(modeloResultados.getValueAt(i, COL_RESULTADO_DESC).toString());
               }
            }
            if (res.size() > 0){
                Funcoes.mensagem(this, "Os resultados "+StringUtil.implode(res, ",")+
                        " não estão com seus campos definidos", Funcoes.MENSAGEM_AVISO);
            }
            ScreenUtil.requisitarFoco(comboCamposSus);
            return false;
        }
        return true;
    }

    /**
     * Loads the selected field into the inputs and marks it as the one being edited. Setting
     * comboCamposSus fires the item listener when the selection changes, which re-applies the text
     * or model choice by destination, so the final enable state follows the destination combo.
     */
    private void editCampo(){
        editandoLinhaCampo = table.getSelectedRow();
        // A fixed-text field shows its origin in textTextoFixo; a model field selects its origin
        // in comboCampos.
        if (modelo.getValueAt(editandoLinhaCampo, COL_CAMPO_TIPO).toString().equals(TIPO_TEXTO)){
            textTextoFixo.setEnabled(true);
            comboCampos.setEnabled(false);
            textTextoFixo.setText(modelo.getValueAt(editandoLinhaCampo, COL_CAMPO_ORIGEM).toString());
            comboCamposSus.setSelectedItem(modelo.getValueAt(editandoLinhaCampo, COL_CAMPO_DESTINO).toString());
        } else {
            textTextoFixo.setEnabled(false);
            comboCampos.setEnabled(true);
            comboCamposSus.setSelectedItem(modelo.getValueAt(editandoLinhaCampo, COL_CAMPO_DESTINO).toString());
            comboCampos.setSelectedItem(modelo.getValueAt(editandoLinhaCampo, COL_CAMPO_ORIGEM).toString());
        }
        ScreenUtil.requisitarFoco(comboCamposSus);
    }

    /**
     * Opens the selected result: its index becomes editandoLinhaResultado, its description goes
     * into the text field for renaming, and its field list fills the grid.
     */
    private void editResultado(){
        editandoLinhaResultado = tableResultados.getSelectedRow();
        textDescResultado.setText(modeloResultados.getValueAt(editandoLinhaResultado, COL_RESULTADO_DESC).toString());
        setCamposResultado((ArrayList<Campo>) modeloResultados.getValueAt(editandoLinhaResultado, COL_RESULTADO_CAMPOS));
        ScreenUtil.habilitarDesabilitarComponentes(panelCampos, true);
        ScreenUtil.requisitarFoco(comboCamposSus);
        // Called after the panel is enabled so that one of the text field and the model combo ends
        // up enabled, chosen by the selected destination.
        comboCampoSusStateChagend();
    }

    /** vlResultado (indice 2) vem de um campo do modelo; os demais destinos usam texto fixo */
    private void comboCampoSusStateChagend(){
        // Index 2 means vlResultado only because of the order of camposSus; reordering that array
        // changes which destination takes a model field.
        textTextoFixo.setEnabled(comboCamposSus.getSelectedIndex() != 2);
        // The model combo is always set to the opposite of the text field, so exactly one of the
        // two inputs is active.
        comboCampos.setEnabled(!textTextoFixo.isEnabled());
    }
}
