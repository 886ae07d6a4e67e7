/*
 * Shows a dialog for choosing a SIGH convênio and category, plus room and situation codes and two
 * flags, and turns the choice into an XML fragment. The constructors keep the incoming XML only if
 * its protocol tag names SIGH, then call montaTela. montaTela calls carregarConvenios, which fills
 * the table from the hospital database when a local parameter allows it. If rows load, the user
 * picks a convênio by checking a row; if not, the codes are typed by hand. acaoOk reads the fields
 * into instance state, and it must run before getXmlIntegracaoHospital, which writes the room,
 * situation and flag fields only as acaoOk captured them.
 */
package evtevex.integracaohospitais.util.sigh;

import evtevex.comum.ParametrosLocais;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalCliente;
import evtevex.integracaohospitais.util.AbstractConfiguradorConveniosIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

/**
 * Classe ConfiguradorConveniosSigh, classe para controlar a configuração dos convênios do SIGH.
 */
public class ConfiguradorConveniosSigh extends AbstractConfiguradorConveniosIntegracaoHospital {
    
    /**
     * Model column indexes for the convênio grid. COLUNA_SELECAO is the only editable column and
     * holds a Boolean checkbox.
     */
    private static final int COLUNA_CODIGO_CONVENIO = 0;
    private static final int COLUNA_DESCRICAO_CONVENIO = 1;
    private static final int COLUNA_CODIGO_CATEGORIA = 2;
    private static final int COLUNA_DESCRICAO_CATEGORIA = 3;
    private static final int COLUNA_SELECAO = 4;
    
    /**
     * Tag names shared by getXmlIntegracaoHospital, which writes them, and montaTela and
     * selecionarConvenio, which read them back.
     */
    public static final String TAG_CONVENIO_SIGH_CATEGORIA = "categoria";
    public static final String TAG_CONVENIO_SALA_ATENDIMENTO = "salaDeAtendimento";
    public static final String TAG_CONVENIO_SITUACAO_ATENDIMETO = "situacaoAtendimento";
    public static final String TAG_CONVENIO_SIGH_AMBULATORIAL = "ambulatorial";
    public static final String TAG_CONVENIO_SIGH_COBRANCA = "cobranca";
    
    /**
     * Both codes are cached here whenever getCodigoConvenioSelecionado or
     * getCodigoCategoriaSelecionada parses a non-empty field, and the public getters return them.
     */
    private Integer codigoCategoria;
    private Integer codigoConvenio;
    
    /**
     * Set only in acaoOk from the text fields and checkboxes; until then they hold null and false.
     */
    private Integer salaAtendimento;
    private Integer situacaoAtendimento;
    private boolean ambulatorial;
    private boolean cobranca;
    
    /**
     * Grid model that also serves as the header's mouse listener (see montaTela), so column
     * sorting is driven from here.
     */
    private ModeloGridTable modelConvenios = new ModeloGridTable(
            new String[]{"Cód.", "Fantasia Convênio", "Cód.", "Categoria", "Sel."}) {
        
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting Boolean for the selection column makes JTable render and edit it as a
            // checkbox.
            if(columnIndex == COLUNA_SELECAO) {
                return Boolean.class;
            }
            return Object.class;
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox is editable, so the code and name cells can be changed only
            // through the model, never by typing in the table.
            if(columnIndex == COLUNA_SELECAO) {
                return true;
            }
            return false;
        }
        
        // Sorts when a header cell is clicked. The header rectangle is narrowed first, so clicks
        // on a column's edge sort nothing.
        @Override
        public void mouseClicked(MouseEvent e) {
            Object o = e.getSource();
            if(o instanceof JTableHeader) {
                JTableHeader header = (JTableHeader) o;
                int col = header.getColumnModel().getColumnIndexAtX(e.getX());
                Rectangle rec = header.getHeaderRect(col);
                // The first column loses 3 px on its right edge only, and every other column loses
                // 3 px on both sides. For example, a 55 px wide header at x=0 becomes 0 to 52 for
                // the first column, while a later header spanning 55 to 110 becomes 58 to 107.
                if(col == COLUNA_CODIGO_CONVENIO) {
                    rec.width = rec.width - 3;
                } else {
                    rec.grow(-3, 0);
                }
                // The hit test above uses the view index, but the sort calls need the model index,
                // so it is converted after the rectangle is taken.
                col = header.getTable().convertColumnIndexToModel(col);
                if(rec.contains(e.getPoint())) {
                    // Sorting by convênio code or name uses the advanced sort and passes the
                    // category description column as its second argument; other columns use the
                    // plain sort.
                    if(col == COLUNA_CODIGO_CONVENIO || col == COLUNA_DESCRICAO_CONVENIO) {
                        ordenarColunaAvancado(col, COLUNA_DESCRICAO_CATEGORIA);
                    } else {
                        ordenarColuna(col);
                    }
                }
            }
        }
        
    };
    
    private JTable tableConvenios = null;
    private JScrollPane scrollConvenios = null;
    private TTextField textLocalizar = new TTextField(6, TTextField.TEXTO);
    private TTextField textConvenioSelecionado = new TTextField(6,TTextField.INTEIRO);
    private TTextField textCategoriaSelecionada = new TTextField(6,TTextField.INTEIRO);
    private TTextField textSalaAtendimento = new TTextField(6,TTextField.INTEIRO);
    private TTextField textSituacaoAtentimento = new TTextField(6,TTextField.INTEIRO);
    private JLabel labelLocalizar = new JLabel("Localizar:");
    private JLabel labelConvenioSelecionado = new JLabel("Convênio Selecionado:");
    private JLabel labelCategoriaSelecionada = new JLabel("Categoria Selecionada:");
    private JLabel labelSalaAtendimento = new JLabel("Sala Atendimento:");
    private JLabel labelSituacaoAtentimento = new JLabel("Situação Atendimento:");
    private JCheckBox checkAmbulatorial = new JCheckBox("Gerar fia externa para atendimentos ambulatoriais");
    private JCheckBox checkCobrancaContaPaciente = new JCheckBox("Não gerar cobrança na conta do paciente");
    /**
     * Set to true by carregarConvenios only when the query runs to the end. It picks between list
     * mode and manual-entry mode in montaTela.
     */
    private boolean dadosCarregados = false;
    /**
     * Reentrancy guard for the table model listener. It is true while the listener itself unchecks
     * other rows, so those changes do not trigger it again.
     */
    private boolean flagAlteracao = false;
    
    /**
     * Método para estanciar um novo ConfiguradorConveniosSigh.
     * 
     * @param pai Objeto tela anterior.
     * @param xmlIntegracaoHospital XmlIntegracaoHospital a ser configurado.
     * 
     * @return Retorna um novo ConfiguradorConveniosSigh.
     */
    public static ConfiguradorConveniosSigh novaInstancia(Object pai, String xmlIntegracaoHospital) {
        // Picks the constructor by the parent's type. Any other parent, including null, yields
        // null.
        if(pai instanceof Frame) {
            return new ConfiguradorConveniosSigh((Frame)pai, xmlIntegracaoHospital);
        } else if(pai instanceof Dialog) {
            return new ConfiguradorConveniosSigh((Dialog)pai, xmlIntegracaoHospital);
        }
        return null;
    }
    
    /**
     * Método para recuperar o XmlIntegracaoHospital com os dados da configuração do convênio.
     * 
     * @return XmlIntegracaoHospital com os dados configurados.
     */
    @Override
    public String getXmlIntegracaoHospital() {
        // Produces null when either code field is empty, so callers get no XML unless both
        // convênio and category are set. Those two codes are read live from the text fields, while
        // the other values come from fields last set by acaoOk.
        if(getCodigoConvenioSelecionado() == null || getCodigoCategoriaSelecionada() == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("<").append("xmlconveniohospital").append(">");
        buf.append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.SIGH.getNome()).append("</").append("protocolo").append(">");
        buf.append("<").append("codigo").append(">").append(getCodigoConvenioSelecionado()).append("</").append("codigo").append(">");
        buf.append("<").append(TAG_CONVENIO_SIGH_CATEGORIA).append(">").append(getCodigoCategoriaSelecionada()).append("</").append(TAG_CONVENIO_SIGH_CATEGORIA).append(">");
        // StringBuilder.append writes a null Integer as the text "null". A room or situation left
        // empty therefore appears that way, and the flags appear as "true" or "false".
        buf.append("<").append(TAG_CONVENIO_SIGH_AMBULATORIAL).append(">").append(getAmbulatorial()).append("</").append(TAG_CONVENIO_SIGH_AMBULATORIAL).append(">");
        buf.append("<").append(TAG_CONVENIO_SALA_ATENDIMENTO).append(">").append(getSalaAtendimento()).append("</").append(TAG_CONVENIO_SALA_ATENDIMENTO).append(">");
        buf.append("<").append(TAG_CONVENIO_SITUACAO_ATENDIMETO).append(">").append(getSituacaoAtendimento()).append("</").append(TAG_CONVENIO_SITUACAO_ATENDIMETO).append(">");
        buf.append("<").append(TAG_CONVENIO_SIGH_COBRANCA).append(">").append(getCobranca()).append("</").append(TAG_CONVENIO_SIGH_COBRANCA).append(">");
        buf.append("</").append("xmlconveniohospital").append(">");
        return buf.toString();
    }
    
    /**
     * Construtor com xmlIntegracaoHospital.
     * 
     * @param pai Frame.
     * @param xmlIntegracaoHospital XmlIntegracaoHospital existente.
     */
    public ConfiguradorConveniosSigh(Frame pai, String xmlIntegracaoHospital) {
        super(pai, "Configuração convênios do Sigh", xmlIntegracaoHospital);
        // A non-empty XML from another protocol is dropped to null, so the screen opens blank
        // rather than showing foreign data. An empty XML leaves the field as the superclass set
        // it.
        if(Funcoes.textoVazio(xmlIntegracaoHospital) == false) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            if(Funcoes.textoVazio(protocolo) == false 
                    && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.SIGH.getNome()) == true) {
                this.xmlIntegracaoHospital = xmlIntegracaoHospital;
            } else {
                this.xmlIntegracaoHospital = null;
            }
        }
        montaTela();
    }
    
    /**
     * Construtor com xmlIntegracaoHospital.
     * 
     * @param pai Dialog.
     * @param xmlIntegracaoHospital XmlIntegracaoHospital existente.
     */
    public ConfiguradorConveniosSigh(Dialog pai, String xmlIntegracaoHospital) {
        super(pai, "Configuração convênios do Sigh", xmlIntegracaoHospital);
        if(Funcoes.textoVazio(xmlIntegracaoHospital) == false) {
            String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
            if(Funcoes.textoVazio(protocolo) == false 
                    && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.SIGH.getNome()) == true) {
                this.xmlIntegracaoHospital = xmlIntegracaoHospital;
            } else {
                this.xmlIntegracaoHospital = null;
            }
        }
        montaTela();
    }      

    /**
     * Método para montar a tela.
     */
    private void montaTela() {
        // carregarConvenios runs later in this method and may set this flag to true. Everything
        // after that call reads the result to choose the layout and mode.
        dadosCarregados = false;
        JPanel painelCentral = getPanelCentral();
        
        tableConvenios = new JTable(modelConvenios);
        scrollConvenios = new JScrollPane(tableConvenios);
        modelConvenios.setColumnSize(new int[]{55, 0, 55 , 0, 25}, tableConvenios);
        // Registers the model as the header's mouse listener, which turns on the mouseClicked
        // sorting defined above.
        tableConvenios.getTableHeader().addMouseListener(modelConvenios);
        
        textConvenioSelecionado.setMinimumSize(new Dimension(70,20));
        textConvenioSelecionado.setPreferredSize(new Dimension(70,20));
        
        textCategoriaSelecionada.setMinimumSize(new Dimension(70,20));
        textCategoriaSelecionada.setPreferredSize(new Dimension(70,20));
        
        textSalaAtendimento.setMinimumSize(new Dimension(70,20));
        textSalaAtendimento.setPreferredSize(new Dimension(70,20));
        
        textSituacaoAtentimento.setMinimumSize(new Dimension(70,20));
        textSituacaoAtentimento.setPreferredSize(new Dimension(70,20));
        
        textLocalizar.setMinimumSize(new Dimension(150,20));
        textLocalizar.setPreferredSize(new Dimension(150,200));
        
        // Loads the rows before the saved values are applied and before the layout reads
        // dadosCarregados, because the insets and the mode branch below depend on whether data
        // arrived.
        carregarConvenios();
        
        // Fills the fields and checkboxes from the saved XML in both modes. The inner
        // xmlconveniohospital block is pulled out first, and the tags are read from it.
        if(xmlIntegracaoHospital != null) {
            String aux = StringUtil.getValor(xmlIntegracaoHospital, "xmlconveniohospital");
            textConvenioSelecionado.setText(StringUtil.getValor(aux, "codigo"));
            textCategoriaSelecionada.setText(StringUtil.getValor(aux, TAG_CONVENIO_SIGH_CATEGORIA));
            textSalaAtendimento.setText(StringUtil.getValor(aux, TAG_CONVENIO_SALA_ATENDIMENTO));
            textSituacaoAtentimento.setText(StringUtil.getValor(aux, TAG_CONVENIO_SITUACAO_ATENDIMETO));
            checkAmbulatorial.setSelected(StringUtil.getValor(aux, TAG_CONVENIO_SIGH_AMBULATORIAL).equalsIgnoreCase("true"));
            checkCobrancaContaPaciente.setSelected(StringUtil.getValor(aux, TAG_CONVENIO_SIGH_COBRANCA).equalsIgnoreCase("true"));
        }
        
        GridBagConstraints c = new GridBagConstraints();
        
        JPanel panelLocalizar = new JPanel(new GridBagLayout());
        
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1,0,0,1);
        panelLocalizar.add(labelLocalizar, c);
        
        c.gridx++;
        panelLocalizar.add(textLocalizar, c);
        
        JPanel panelSelecionados = new JPanel(new GridBagLayout());
        
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panelSelecionados.add(labelConvenioSelecionado, c);
        c.gridx++;
        panelSelecionados.add(textConvenioSelecionado, c);
        
        c.gridx++;
        c.insets = new Insets(1, 14, 0, 1);
        panelSelecionados.add(labelCategoriaSelecionada, c);
        c.gridx++;
        c.insets = new Insets(1, 0, 0, 0);
        panelSelecionados.add(textCategoriaSelecionada, c);
        
        JPanel panelSighVersao3 = new JPanel(new GridBagLayout());
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        panelSighVersao3.add(labelSalaAtendimento, c);
        c.gridx++;
        // The left insets differ by mode, because the shorter labels set in manual mode change the
        // spacing.
        c.insets = new Insets(0, dadosCarregados ? 23 : 16, 0, 0);
        panelSighVersao3.add(textSalaAtendimento, c);
        c.gridx++;
        c.insets = new Insets(0, dadosCarregados ? 20 : 15, 0, 0);
        panelSighVersao3.add(labelSituacaoAtentimento, c);
        c.gridx++;
        c.insets = new Insets(0, dadosCarregados ? 0 : 31, 0, 0);
        panelSighVersao3.add(textSituacaoAtentimento, c);
        panelSighVersao3.setBorder(new TitledBorder("Versão 3"));        
        
        c.insets = new Insets(0, 0, 0, 0);
        painelCentral.setLayout(new GridBagLayout());
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0D;
        painelCentral.add(panelLocalizar, c);
        c.gridy++;
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        painelCentral.add(scrollConvenios, c);
        c.gridy++;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.NONE;
        painelCentral.add(panelSelecionados, c);
        c.gridy++;
        painelCentral.add(panelSighVersao3, c);
        c.gridy++;
        painelCentral.add(checkAmbulatorial, c);
        c.gridy++;
        painelCentral.add(checkCobrancaContaPaciente, c);
        setResizable(false);
        // List mode sorts by convênio name, then checks the saved row. Checking it fires the model
        // listener, which refills the code fields. The four code fields are disabled here, so a
        // convênio can be chosen only through the grid.
        if(dadosCarregados) {
            modelConvenios.ordenarColunaSemTrocarSentido(COLUNA_DESCRICAO_CONVENIO);
            selecionarConvenio(xmlIntegracaoHospital);
            textConvenioSelecionado.setEnabled(false);
            textCategoriaSelecionada.setEnabled(false);
            textSalaAtendimento.setEnabled(false);
            textSituacaoAtentimento.setEnabled(false);
            ScreenUtil.requisitarFoco(textLocalizar);
            setSize(new Dimension(600,350));
        } else {
            // Manual mode, used when the parameter is off, the connection fails or the query
            // throws. A stretching empty label fills the extra column, the labels get shorter, the
            // search bar and grid are hidden, and the code fields become editable.
            c.gridx++;
            c.weightx = 1.0D;
            c.weighty = 1.0D;
            c.fill = GridBagConstraints.HORIZONTAL;
            painelCentral.add(new JLabel(), c);
            setTitle("Convênio do Sigh");
            labelConvenioSelecionado.setText("Cód. Convênio:");
            labelCategoriaSelecionada.setText("Cód. Categoria:");
            labelSalaAtendimento.setText("Sala Atend.:");
            labelSituacaoAtentimento.setText("Sit. Atend.:");
            ScreenUtil.requisitarFoco(textConvenioSelecionado);
            if(xmlIntegracaoHospital != null && Funcoes.textoVazio(xmlIntegracaoHospital) == false) {
                String auxXml = StringUtil.getValor(xmlIntegracaoHospital, "xmlconveniohospital");
                textConvenioSelecionado.setText(StringUtil.getValor(auxXml, "codigo"));
                textCategoriaSelecionada.setText(StringUtil.getValor(auxXml, TAG_CONVENIO_SIGH_CATEGORIA));
                textSalaAtendimento.setText(StringUtil.getValor(auxXml, TAG_CONVENIO_SALA_ATENDIMENTO));
                textSituacaoAtentimento.setText(StringUtil.getValor(auxXml, TAG_CONVENIO_SITUACAO_ATENDIMETO));
            }
            textConvenioSelecionado.setEnabled(true);
            textCategoriaSelecionada.setEnabled(true);
            textSalaAtendimento.setEnabled(true);
            textSituacaoAtentimento.setEnabled(true);
            panelLocalizar.setVisible(false);
            labelLocalizar.setVisible(false);
            textLocalizar.setVisible(false);
            scrollConvenios.setVisible(false);
            setSize(new Dimension(370, 200));
        }
        ScreenUtil.centralizar(this);
        
        // keyPressed fires before the typed character reaches the field. The character is
        // therefore appended to the current text to build the search string, for example "UNI"
        // plus 'M' searches for "UNIM".
        textLocalizar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Searches the column the grid is currently sorted by. A blank key character, such
                // as from an arrow or shift key, adds nothing to the search text.
                int pos = modelConvenios.localizarParcial(modelConvenios.getColunaOrdenacao(), textLocalizar.getText() + (Funcoes.textoVazio(String.valueOf(e.getKeyChar())) ? "" : String.valueOf(e.getKeyChar())));
                // A result of -1 means no match; in that case the selection stays where it was.
                if(pos > -1) {
                    tableConvenios.setRowSelectionInterval(pos, pos);
                    tableConvenios.scrollRectToVisible(tableConvenios.getCellRect(pos, 0, true));
                }
            }
        });
        
        // Keeps at most one row checked and copies the checked row's codes into the read-only code
        // fields.
        modelConvenios.addTableModelListener(e -> {
            if(flagAlteracao == true) {
                return;
            }
            if(e.getColumn() == COLUNA_SELECAO) {
                // Uses the selected row as the row that changed. A click on the checkbox selects
                // that row first, and selecionarConvenio sets the selection before it checks the
                // row.
                int row = tableConvenios.getSelectedRow();
                textConvenioSelecionado.setText((modelConvenios.getValueAt(row, COLUNA_CODIGO_CONVENIO).toString()));
                textCategoriaSelecionada.setText(modelConvenios.getValueAt(row, COLUNA_CODIGO_CATEGORIA).toString());
                if(row >= 0) {
                    boolean valor = (boolean) modelConvenios.getValueAt(row, COLUNA_SELECAO);
                    // Unchecking a row leaves the other rows alone. The code fields have already
                    // been overwritten with that row's codes either way.
                    if(valor == true) {
                        for(int i = 0; i < modelConvenios.getRowCount(); i++) {
                            if(i != row) {
                                // The guard is raised around each setValueAt, so the event fired
                                // by that call returns at once instead of re-entering this logic.
                                flagAlteracao = true;
                                modelConvenios.setValueAt(false, i, COLUNA_SELECAO);
                                flagAlteracao = false;
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Método para recuperar o código do convênio selecionado.
     * 
     * @return Integer com o código do convênio selecionado.
     */
    private Integer getCodigoConvenioSelecionado() {
        // Parses the field on each call and stores the result, so getCodigoConvenio afterwards
        // reflects the last parse. An empty field returns null and leaves the cached value
        // unchanged.
        String valor = textConvenioSelecionado.getText();
        if(Funcoes.textoVazio(valor) == false) {
           codigoConvenio = Integer.parseInt(valor);
           return codigoConvenio;
        }
        return null;
    }
    
    /**
     * Método para recuperar o código da categoria selecionada.
     * 
     * @return Integer com o código da categoria selecionado.
     */
    private Integer getCodigoCategoriaSelecionada() {
        // Same scheme as the convênio code: parse the field, cache the result in codigoCategoria,
        // and return null when the field is empty.
        String valor = textCategoriaSelecionada.getText();
        if(Funcoes.textoVazio(valor) == false) {
            codigoCategoria = Integer.parseInt(valor);
            return codigoCategoria;
        }
        return null;
    }

    /**
     * Método de confirmação da tela.
     * 
     * @return Boolean indicando sucesso ao confirmar.
     */
    @Override
    public boolean acaoOk() {
        // Captures every field into instance state before validating, so the getters and
        // getXmlIntegracaoHospital see the latest values even when validation fails.
        Integer codigoConvenioSelecionado = getCodigoConvenioSelecionado();
        Integer codigoCategoriaSelecionado = getCodigoCategoriaSelecionada();
        salaAtendimento = Funcoes.textoVazio(textSalaAtendimento.getText()) == false ? Integer.parseInt(textSalaAtendimento.getText()) : null;
        situacaoAtendimento = Funcoes.textoVazio(textSituacaoAtentimento.getText()) == false ? Integer.parseInt(textSituacaoAtentimento.getText()) : null;
        ambulatorial = checkAmbulatorial.isSelected();
        cobranca = checkCobrancaContaPaciente.isSelected();
        // Only a half-filled pair is rejected. Both codes empty passes, and
        // getXmlIntegracaoHospital then returns null.
        if(codigoConvenioSelecionado == null && codigoCategoriaSelecionado != null) {
            Funcoes.mensagem(this, "Nenhum convênio foi selecionado.", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if(codigoCategoriaSelecionado == null && codigoConvenioSelecionado != null) {
            Funcoes.mensagem(this, "Nenhuma categoria foi selecionada.", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Método para selecionar um convênio.
     * 
     * @param xml XmlIntegracaoHospital com os dados do convênio.
     */
    public void selecionarConvenio(String xml) {
        // Restores the checked row from saved XML. It does nothing unless both the convênio and
        // the category tags hold text.
        if(xml == null || Funcoes.textoVazio(xml) == true) {
            return;
        }
        String auxXml = StringUtil.getValor(xml, "xmlconveniohospital");
        String codigoConvenioAux = StringUtil.getValor(auxXml, "codigo");
        String codigoCategoriaAux = StringUtil.getValor(auxXml, TAG_CONVENIO_SIGH_CATEGORIA);
        
        if(codigoConvenioAux == null || Funcoes.textoVazio(codigoConvenioAux) == true
                || codigoCategoriaAux == null || Funcoes.textoVazio(codigoCategoriaAux) == true) {
            return;
        }
        
        Integer codigoConvenioModel = Integer.parseInt(codigoConvenioAux);
        Integer codigoCategoriaModel = Integer.parseInt(codigoCategoriaAux);
        
        if(codigoConvenioModel == null || codigoCategoriaModel == null) {
            return;
        }
        // Linear scan for the first row whose convênio and category codes both match. Both are
        // unboxed to int, so the values are compared rather than object identity.
        for(int i = 0; i < modelConvenios.getRowCount(); i++) {
            int auxConv = ((int) modelConvenios.getValueAt(i, COLUNA_CODIGO_CONVENIO));
            int auxCat = ((int) modelConvenios.getValueAt(i, COLUNA_CODIGO_CATEGORIA));
            if(codigoConvenioModel == auxConv && codigoCategoriaModel == auxCat) {
                tableConvenios.scrollRectToVisible(tableConvenios.getCellRect(i, 0, true));
                tableConvenios.getSelectionModel().setSelectionInterval(i, i);
                // Sets the checkbox through the table, which fires the model listener. The
                // listener fills the code fields and unchecks every other row, so it must already
                // be registered; montaTela calls this method before adding the listener.
                tableConvenios.setValueAt(true, i, COLUNA_SELECAO);
                return;
            }
        }
            
    }
    
    /**
     * Método para carregar lista de convênios.
     */
    private void carregarConvenios() {
        try {
            // Rows are fetched only when the local parameter buscarDadosBaseHospital parses to 1.
            // Any other number, or no parameter, keeps the screen in manual mode.
            if (ParametrosLocais.getParametro("buscarDadosBaseHospital") == null || Integer.parseInt(ParametrosLocais.getParametro("buscarDadosBaseHospital")) != 1) {
                return;
            }
            if(ConexaoIntegracaoHospitalCliente.configuraConexao() == false) {
                return;
            }
            StringBuilder buf = new StringBuilder();
            buf.append(" select codigo_conv ");
            buf.append("       ,nm_fantasia ");
            buf.append("       ,codigo_categoria ");
            buf.append("       ,nm_categoria ");
            buf.append("   from sigh.v_cons_convenios_categorias_laboratorios ");
            buf.append("  order by nm_fantasia ");
            // The view is already ordered by fantasy name. Each row becomes code, name, category
            // code, category name and an unchecked box, matching the COLUNA_ constants.
            ResultSet rs = ConexaoIntegracaoHospitalCliente.executeQuery(ConexaoIntegracaoHospitalCliente.getStatement(), buf);
            while(rs.next()) {
                modelConvenios.addLine(new Object[] {
                    rs.getInt("codigo_conv"),
                    rs.getString("nm_fantasia"),
                    rs.getInt("codigo_categoria"),
                    rs.getString("nm_categoria"),
                    false
                });
            }
            // Reached only after every row has been read. A SQLException leaves the flag false,
            // and the dialog opens in manual mode with whatever rows were already added.
            dadosCarregados = true;
        } catch (SQLException sqle) {
            // The warning is parented to the main Laboratorio window, not to this dialog.
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível buscar a lista de convênio e categorias disponíveis.", JOptionPane.WARNING_MESSAGE);
        } finally {
            // The finally block runs on every exit from the try, including the two early returns
            // above. The shutdown call therefore happens even when no query was sent.
            ConexaoIntegracaoHospitalCliente.shutdown();
        }
    }
    
    /**
     * Getter do código do convênio selecionado.
     * 
     * @return Integer com o código do convênio.
     */
    public Integer getCodigoConvenio() {
        // Holds the last value parsed by getCodigoConvenioSelecionado, either inside acaoOk or
        // inside getXmlIntegracaoHospital.
        return codigoConvenio;
    }
    
    /**
     * Getter do código da categoria selecionado.
     * 
     * @return Integer com o código da categoria.
     */
    public Integer getCodigoCategoria() {
        return codigoCategoria;
    }
    
    /**
     * Getter da flag ambulatorial.
     * 
     * @return Boolean indicando se o convênio será ambulatorial ou não ambulatorial.
     */
    public boolean getAmbulatorial() {
        // False until acaoOk copies the checkbox state, even if the checkbox was restored as
        // checked from the saved XML.
        return ambulatorial;
    }
    
    /**
     * Getter da flag cobrança.
     * 
     * @return Boolean indicando se para este convênio não deve gerar cobrança no paciente.
     */
    public boolean getCobranca() {
        return cobranca;
    }
    
    /**
     * Getter da sala de atendimento.
     * 
     * @return Integer com o código da sala de atendimento.
     */
    public Integer getSalaAtendimento() {
        // Null until acaoOk runs, or when the field was empty at that time.
        return salaAtendimento;
    }
    
    /**
     * Getter da situação de atendimento.
     * 
     * @return Integer com o código da situação de atendimento.
     */
    public Integer getSituacaoAtendimento() {
        return situacaoAtendimento;
    }
    
}
