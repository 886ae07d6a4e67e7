/*
 * A modal dialog in which the user types an exam code, sees the exam's description and chooses the
 * collection material before confirming. When focus leaves the code field (unless it moves to
 * Cancel), carregarExame queries the exames table for the branch and code, sets the description
 * label and refills the material combo through ExameUtil. OK checks the label text and the combo
 * selection, then sets the ok flag and disposes the dialog. Callers read ok() after the dialog
 * closes, then getDadosExames() or getDadosMaterial(). F2 and the search button only fill the code
 * field; the exam is loaded when focus later leaves it.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A single instance handles both the button actions and the focus loss of the code field.
 */
public class DialogoExameMaterial extends JDialog implements ActionListener, FocusListener{

    /**
     * The label's text also acts as state: OK treats the exact text "Não cadastrado" as an unknown
     * code, so that message and the check in actionPerformed must change together.
     */
    JLabel labelNomeExame = ComponenteFactory.novoJLabel("",
            new Dimension(22, 22),
            BorderFactory.createTitledBorder(""));

    JButton buttonBuscaExame = ComponenteFactory.novoJButton(this, null,
            new Dimension(22,22), true),
            buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null),
            buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

    TTextField textExame = new TTextField(5);
    SteppedComboBox comboMaterial = new SteppedComboBox(150);

    /**
     * Stays false unless OK passes validation, so Cancel or closing the window leaves it false.
     */
    private boolean ok = false;
    /**
     * codigoFilial must parse as a long after trimming, because carregarExame binds it as a
     * number.
     */
    private String codigoFilial, codigoRequisicao;

    /**
     * Cria o diálogo conforme o tipo da janela pai (Frame ou Dialog)
     * @param pai
     * @param titulo
     */
    public static DialogoExameMaterial novaInstancia(Object pai, String titulo, String filial, String requisicao){

        // Returns null when the parent is neither a Frame nor a Dialog, including a null parent,
        // so callers must check the result.
        if (pai instanceof Frame){
            return new DialogoExameMaterial((Frame)pai, titulo, filial, requisicao);
        } else if (pai instanceof Dialog){
            return new DialogoExameMaterial((Dialog)pai, titulo, filial, requisicao);
        }
        return null;

    }

    /**
     * Constructor
     * @param pai
     * @param titulo
     */
    public DialogoExameMaterial(Frame pai, String titulo, String filial, String requisicao){
        // The true argument makes the dialog modal, so showing it blocks the caller until OK or
        // Cancel disposes it.
        super(pai, titulo, true);
        this.codigoFilial = filial;
        this.codigoRequisicao = requisicao;
        // iniciar sets the 700x120 size before centralizar, so the centering uses the final size.
        iniciar();
        ScreenUtil.centralizar(this);
    }

    /**
     * Constructor
     * @param pai
     * @param titulo
     */
    public DialogoExameMaterial(Dialog pai, String titulo, String filial, String requisicao){
        super(pai, titulo, true);
        this.codigoFilial = filial;
        this.codigoRequisicao = requisicao;
        iniciar();
        ScreenUtil.centralizar(this);
    }

    @Override
    public void actionPerformed(ActionEvent e){

        Object o = e.getSource();

        if (o == buttonOk){
            //validar o exame
            if (labelNomeExame.getText().equals("Não cadastrado")){
                Funcoes.mensagem(this, "Exame não cadastrado", JOptionPane.INFORMATION_MESSAGE);
                ScreenUtil.requisitarFoco(textExame);
            } else if (comboMaterial.getSelectedItem() == null){
                Funcoes.mensagem(this, "Exame não informado", JOptionPane.INFORMATION_MESSAGE);
                ScreenUtil.requisitarFoco(textExame);
            } else {
                this.ok = true;
                this.dispose();
            }
        } else if (o == buttonCancelar){
            this.dispose();
        } else if (o == buttonBuscaExame){
            buscaExame();
        }

    }

    @Override
    public void focusLost(FocusEvent e){
        // Temporary losses, such as switching to another window, are ignored, so the lookup runs
        // only when focus really moves.
        if (!e.isTemporary()){
            Object o = e.getSource();

            if (o == textExame){
                // Skip the lookup only when focus moves to Cancel; pressing OK reloads first, so OK
                // judges the label text and materials of the code currently typed.
                if (e.getOppositeComponent() != buttonCancelar){
                    carregarExame();
                }
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e){
    }

    /**
     * true se todos os dados foram corretamente preenchidos
     * @return
     */
    public boolean ok(){
        return this.ok;
    }

    /**
     * retorna os dados informados dos exames
     * @return
     */
    public DadosExames getDadosExames(){
        try{
            Object o = comboMaterial.getSelectedItem();

            // The instanceof test also rejects a null selection, so with no material chosen this
            // returns null before any lookup.
            if ( !(o instanceof DadosMaterial)){
                return null;
            }

            ExameUtil.getDadosExame(codigoFilial,
                    textExame.getText(), (DadosMaterial)o);
            
            return ExameUtil.getDadosExame(codigoFilial,
                    textExame.getText(), (DadosMaterial)o);

        } catch (Exception e){
            // On failure the error is shown and the method falls through to return null.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
                    "DialogoExameMaterial: 139");
        }
        return null;
    }

    /**
     * retorna o material informado
     * @return
     */
    public DadosMaterial getDadosMaterial(){

            Object o = comboMaterial.getSelectedItem();

            // instanceof is false for null, so an empty selection yields null.
            if (o instanceof DadosMaterial){
                return (DadosMaterial)o;
            }

        return null;

    }

    /**
     * Carrega o nome do exame digitado e os materiais em que é coletado
     */
    private void carregarExame(){
        //se o exame não foi informado limpa o label com o nome do exame
        String exa = textExame.getText().trim();

        // Because the text was trimmed, input made only of spaces counts as empty and goes to the
        // else branch.
        if (exa.length() > 0){

            Statement st = Conexao.getStatement();
            Statement stMat = Conexao.getStatement();
            PreparedStatement ps = null;
            ResultSet res;

            // If Conexao supplies no statement, the method returns silently and the label and
            // combo keep their previous contents.
            if (st == null || stMat == null){
                return;
            }

            StringBuilder bui;

            try {

                // The combo is emptied before the query, so an unknown code or an exception leaves
                // it empty and OK is then refused for the missing selection.
                comboMaterial.removeAllItems();

                //verifica se o exame existe
                bui = new StringBuilder("select exa_descricao, exa_salvaparcial ");
                bui.append("from exames where fil_codigo = ?");
                bui.append(" and exa_codigo = ?");

                // The prepared statement is created on the Statement's connection and closed in
                // finally, before both statements are handed back to Conexao.fecharStatement.
                ps = st.getConnection().prepareStatement(bui.toString());
                // A branch such as " 12 " is bound as 12; a non-numeric branch throws
                // NumberFormatException, which the catch below reports.
                ps.setLong(1, Long.parseLong(codigoFilial.trim()));
                ps.setString(2, exa);

                res = ps.executeQuery();

                // Only the first matching row is read.
                if (res.next()){
                    labelNomeExame.setText(res.getString("exa_descricao"));
                    //carrega os materiais em que o exame é coletado
                    ExameUtil.carregarMateriaisColeta(exa, codigoFilial, comboMaterial);
                    
                    // Focus moves to the combo first; if the exam turns out to have no materials,
                    // the block below sends focus back to the code field.
                    ScreenUtil.requisitarFoco(comboMaterial);

                    // A known exam with no collection materials is reported as forbidden, and its
                    // code is selected so the user can retype it.
                    if (!contemComponentesCombo()){
                        Funcoes.mensagem(this, "O exame está proibido.", JOptionPane.WARNING_MESSAGE);
                        textExame.selectAll();
                        ScreenUtil.requisitarFoco(textExame);
                    }
                } else {
                    labelNomeExame.setText("Não cadastrado");
                    ScreenUtil.requisitarFoco(textExame);
                }

            } catch (Exception e){
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
                        "DialogoExameMaterial: 185");
            } finally {
                if (ps != null){
                    try {
                        ps.close();
                    } catch (SQLException ignorada){
                    }
                }
                Conexao.fecharStatement(st);
                Conexao.fecharStatement(stMat);
            }

        } else {
            labelNomeExame.setText("");
            // Only the selection is cleared and the old items remain, yet OK still refuses a null
            // selection.
            comboMaterial.setSelectedItem(null);
        }

    }

    public boolean contemComponentesCombo(){
        return comboMaterial.getItemCount() > 0;
    }

    /**
     * Tenta buscar um exame através da tabela Amb
     */
    private void buscaExame(){
        // Pesquisas.exameAMB returns a table with an exa_codigo entry, or null when nothing was
        // chosen, in which case the field is left unchanged.
        Hashtable table = Pesquisas.exameAMB(this, false, true);

        if (table != null){
            textExame.setText((table.get("exa_codigo")).toString());
            // Focus goes back to the code field so the exam is loaded when focus leaves it.
            ScreenUtil.requisitarFoco(textExame);
        }
    }

    /**
     * Define os atalhos de teclado
     */
    private void definirTeclas(){

        JComponent comp = (JComponent)getContentPane();

        //atalho na tela para Pesquisar exames
        ScreenUtil.addActionMap(comp, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),
                "f2", new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){
                buscaExame();
            }
        });

        //atalho ao pressionar ENTER
        ScreenUtil.addActionMap(comp, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                "enter", new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e){

                // ENTER clicks the focused button; on any other component it moves focus forward,
                // which fires focusLost on the code field and loads the exam.
                Component owner = FocusManager.getCurrentManager().getFocusOwner();

                if (owner instanceof JButton){
                    ((JButton)owner).doClick();
                } else {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });

    }

    /**
     * Inicializa o formulário
     */
    private void iniciar(){
        // The preferred size set here is replaced with 100x22 further down, while the 50x20
        // minimum stays in effect.
        comboMaterial.setPreferredSize(new Dimension(50, 20));
        comboMaterial.setMinimumSize(new Dimension(50, 20));

        this.setSize(new Dimension(700, 120));
        this.setResizable(false);
        this.getContentPane().setLayout(new BorderLayout());

        JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3),
                BorderFactory.createEtchedBorder());

        panel.add(buttonOk);
        panel.add(buttonCancelar);

        this.getContentPane().add(panel, BorderLayout.SOUTH);

        // The panel variable is reused for the central grid once the button bar has been added to
        // the south.
        this.getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridwidth  = 1;
        cons.gridheight = 1;
        cons.weightx = 0.0;
        cons.fill = GridBagConstraints.BOTH;
        cons.insets     = new Insets(1, 1, 1, 1);
        panel.add(new JLabel("Exame:"), cons);

        cons.gridx = 1;
        cons.insets = new Insets(1, 1, 0, 0);
        textExame.setPreferredSize(new Dimension (60, 22));
        textExame.setUpperCase(true);
        textExame.addFocusListener(this);
        panel.add(textExame, cons);

        cons.gridx = 2;
        cons.insets = new Insets(1, 1, 1, 1);
        // Because the button cannot take focus, clicking it does not fire focusLost on the code
        // field, and Tab moves from the code field to the combo.
        buttonBuscaExame.setFocusable(false);
        panel.add(buttonBuscaExame, cons);

        cons.gridx = 3;
        // This is the only cell with horizontal weight, so the description label receives all the
        // extra width.
        cons.weightx = 0.5;
        panel.add(labelNomeExame, cons);

        cons.gridx = 4;
        cons.weightx = 0.0;
        panel.add(new JLabel(" Material: "), cons);

        cons.gridx = 5;
        comboMaterial.setPreferredSize(new Dimension(100, 22));
        panel.add(comboMaterial, cons);

        // Shortcuts are registered only after the content pane has been built, since the key
        // bindings are added to that pane.
        definirTeclas();
        
        ScreenUtil.requisitarFoco(textExame);

    }

}
