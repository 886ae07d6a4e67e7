/*
 * Panel for building a list of destinos, where each row holds a code, a description looked up in
 * the destino table and a situation chosen from three texts given by Tipos.tipoMedicoDestino.
 * Typing a code and leaving the field fills labelDestino, and F2 or the search button opens a
 * lookup. The OK button adds the row unless the code is already listed, and it refuses a second
 * row with the default situation. situacaoCampos, set through setSituacaoCampos, gates the lookup,
 * adding and Delete-key removal. Callers load and read rows with setDestinos and getDestinos.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Acts as the ActionListener for its own two buttons, which it tells apart by event source.
 */
class MedicoDestino extends JPanel implements ActionListener{
    public static final int HABILITADO = 1, DESABILITADO = 2;
    /**
     * Indexes into modeloDestino's three columns, in the order of its headers.
     */
    private final int COLUNA_CODIGO = 0,
            COLUNA_DESCRICAO = 1,
            COLUNA_SITUACAO = 2;
    /**
     * Field initializers run in declaration order, so this array must stay above comboSituacao,
     * which is built from it; index 0 holds the "D" text that incluirDestino treats as the default
     * situation.
     */
    private String situacoes[] = new String[]{
            Tipos.tipoMedicoDestino("D"),
            Tipos.tipoMedicoDestino("T"),
            Tipos.tipoMedicoDestino("P")
    };
    private TTextField textDestino = new TTextField(5);
    private JLabel labelDestino  = ComponenteFactory.novoJLabel("", new Dimension(10, 20), new TitledBorder(""));
    private JButton buttonBuscaDestino  = ComponenteFactory.novoJButton(this, true);
    private ModeloGridTable modeloDestino = new ModeloGridTable(new String[]{"Código", "Destino", "Situação"});
    /**
     * Built from modeloDestino, so that field must be declared first.
     */
    private JTable tableDestino = new JTable(modeloDestino);
    private JComboBox comboSituacao  = new JComboBox(situacoes);
    private JButton buttonOKDestino  = ComponenteFactory.novoJButton("OK", (char) 0, this);
    private int situacaoCampos = DESABILITADO;


    public MedicoDestino() {
        super();
        montaTela();
        setSituacaoCampos(DESABILITADO);
    }

    /**
     * Upper-casing of the code field stays off until a caller invokes this.
     */
    public void definirUpperCase() {
        textDestino.setUpperCase(true);
    }

    /**
     * Clears the input and all rows; the combo keeps its current selection.
     */
    public void limparDestinos(){
        textDestino.clear();
        labelDestino.setText("");
        modeloDestino.clear();
    }

    private void montaTela() {
        setName("MedicoDestino");
        setSize(new Dimension(400, 400));
        setLayout(new GridBagLayout());
        buttonBuscaDestino.setFocusable(false);
        buttonBuscaDestino.setName("buttonBuscaDestino");
        // Widths for the code, destino and situação columns, in header order.
        modeloDestino.setColumnSize(new int[]{70, 0, 100}, tableDestino);
        montaControles();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel("Destino"), c);
        c.gridx = 3;
        add(new JLabel("Situação"), c);
        c.gridy = 1;
        c.gridx = 0;
        textDestino.setName("textDestino");
        textDestino.setPreferredSize(new Dimension(69, 20));
        textDestino.setMinimumSize(new Dimension(69, 20));
        add(textDestino, c);
        c.gridx = 1;
        buttonBuscaDestino.setMinimumSize(new Dimension(20, 20));
        buttonBuscaDestino.setPreferredSize(new Dimension(20, 20));
        add(buttonBuscaDestino, c);
        c.gridx = 3;
        comboSituacao.setPreferredSize(new Dimension(100, 20));
        comboSituacao.setMinimumSize(new Dimension(100, 20));
        comboSituacao.setName("comboSituacao");
        add(comboSituacao, c);
        c.gridx = 4;
        buttonOKDestino.setMinimumSize(new Dimension(40, 20));
        buttonOKDestino.setPreferredSize(new Dimension(40, 20));
        buttonOKDestino.setName("buttonOKDestino");
        add(buttonOKDestino, c);
        // labelDestino occupies column 2 and, with weightx 1, takes the row's spare width.
        c.gridx = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelDestino.setMinimumSize(new Dimension(100, 20));
        add(labelDestino, c);
        c.gridx = 0;
        c.gridy = 2;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        // The table spans all five columns and keeps weightx 1 from the label, so it grows both
        // ways.
        c.gridwidth = 5;
        tableDestino.setName("tableDestino");
        add(new JScrollPane(tableDestino), c);
    }

    private void montaControles(){
        textDestino.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // Unlike the convênio panel, there is no numeric check: any non-empty text
                    // goes to the lookup, and empty text leaves the label unchanged.
                    if (!Funcoes.textoVazio(textDestino.getText())) {
                        labelDestino.setText(DBUtil.getDescricao("des_codigo", "des_descricao", textDestino.getText(), "destino"));
                    }
                } catch (SQLException e1) {
                    // Lookup failures are shown in a dialog, and the label keeps its previous
                    // text.
                    ErrorLogger.mostraMensagem(MedicoDestino.this, e1.getMessage(), e1.getStackTrace(), "MedicoDestino (1678)");
                }
            }
        });
        textDestino.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_F2 && situacaoCampos == HABILITADO){
                    buscaDestino();
                }
            }
        });
        tableDestino.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Deletes the selected row only after the confirmation dialog returns YES_OPTION.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && situacaoCampos == HABILITADO && tableDestino.getSelectedRow() > -1) {
                    if (Funcoes.mensagem(MedicoDestino.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modeloDestino.removeLine(tableDestino.getSelectedRow());
                    }
                }
            }
        });
    }

    private void buscaDestino() {
        // A null result leaves the field as it was; the label updates only when focus next leaves
        // textDestino.
        Hashtable resultado = Pesquisas.destino(getTopLevelAncestor(), true);
        if (resultado != null) {
            textDestino.setText(resultado.get("des_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textDestino);
    }

    private void incluirDestino() {
        boolean limpar = true;
        // The code must be non-empty and its label not "Não cadastrado"; the row takes whatever
        // description the label holds at that moment.
        if (!Funcoes.textoVazio(textDestino.getText()) && !labelDestino.getText().equals("Não cadastrado")) {
            int pos = modeloDestino.localizar(COLUNA_CODIGO, textDestino.getText());
            // only one destination with the default situation is allowed
            if (pos == -1 && comboSituacao.getSelectedItem().toString().equals(Tipos.tipoMedicoDestino("D"))) {
                // pos is reused, so a hit here means another row already has the default
                // situation. Example: the rows hold [10, default]; adding 20 as default finds row
                // 0, so nothing is added and the input stays; adding 20 with another situation
                // skips this search and pos stays -1.
                pos = modeloDestino.localizar(COLUNA_SITUACAO, comboSituacao.getSelectedItem().toString());
                if (pos > -1) {
                    Funcoes.mensagem(this, "Já existe um destino padrão adicionado, remova-o antes de adicionar um novo", Funcoes.MENSAGEM_ERRO);
                    limpar = false;
                }
            }
            // Also skips, without a message, a code already present (pos from the first search);
            // the fields below are then cleared.
            if (pos == -1) {
                modeloDestino.addLine(new String[]{
                        textDestino.getText(),
                        labelDestino.getText(),
                        comboSituacao.getSelectedItem().toString()});
            }
        }
        // On rejection, the typed code and label are kept and focus moves to the combo so another
        // situation can be picked.
        if (limpar) {
            textDestino.clear();
            labelDestino.setText("");
            ScreenUtil.requisitarFoco(textDestino);
        } else {
            ScreenUtil.requisitarFoco(comboSituacao);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The buttons act only while situacaoCampos is HABILITADO.
        if(e.getSource() == buttonBuscaDestino && situacaoCampos == HABILITADO){
            buscaDestino();
        }else if(e.getSource() == buttonOKDestino && situacaoCampos == HABILITADO){
            incluirDestino();
        }
    }

    /**
     * The situation comes back as the display text stored in the grid, not the letter passed to
     * Tipos.
     */
    public ArrayList<ObjetoMedicoDestino> getDestinos() {
        ArrayList<ObjetoMedicoDestino> o = new ArrayList<>();
        for (int i = 0; i < modeloDestino.getRowCount(); i++) {
            o.add(new ObjetoMedicoDestino(
                    modeloDestino.getValueAt(i, COLUNA_CODIGO).toString(),
                    modeloDestino.getValueAt(i, COLUNA_DESCRICAO).toString(),
                    modeloDestino.getValueAt(i, COLUNA_SITUACAO).toString()));
        }
        return o;
    }

    /**
     * Replaces all rows as given; neither duplicate codes nor a second default situation are
     * checked here.
     */
    public void setDestinos(ArrayList<ObjetoMedicoDestino> destinos){
        modeloDestino.clear();
        for(ObjetoMedicoDestino o : destinos) {
            modeloDestino.addLine(new String[]{o.codigoDestino, o.descricaoDestino, o.situacao});
        }

    }

    /**
     * Any value other than HABILITADO disables every input; the table stays enabled, but Delete
     * checks situacaoCampos.
     */
    public void setSituacaoCampos(int situacao){
        situacaoCampos = situacao;
        textDestino.setEnabled(situacao == HABILITADO);
        buttonBuscaDestino.setEnabled(situacao == HABILITADO);
        comboSituacao.setEnabled(situacao == HABILITADO);
        buttonOKDestino.setEnabled(situacao == HABILITADO);
    }

}
