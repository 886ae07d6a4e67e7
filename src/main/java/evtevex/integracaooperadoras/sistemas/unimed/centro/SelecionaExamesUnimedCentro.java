/*
 * Dialog that lists candidate exams for one AMB code and makes the user tick exactly as many as
 * were authorised. Callers set the already-added list and qntAutorizada first, because setExames
 * reads both when it fills the table. setExames pre-ticks rows that match exams already in the
 * requisition and shows the AMB code and quantity. OK passes only when the ticked count equals
 * qntAutorizada, after which getExames returns the ticked rows' Registro objects. The Cancel
 * button is hidden, so confirming is the only button exit.
 */
package evtevex.integracaooperadoras.sistemas.unimed.centro;

import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SelecionaExamesUnimedCentro extends AbstractDialogoOKCancelar implements ActionListener {


	JLabel                  labelAMB = new JLabel("Código AMB:");
    JLabel labelQtdAutorizada = new JLabel("Qtde. autorizada:");
    private ArrayList<DadosExames> examesJaAdicionadosRequisicao = new ArrayList<>();
	TTextField             textAMB = new TTextField(50, TTextField.TEXTO);
    TTextField         textQtd = new TTextField(3, TTextField.TEXTO);
	
    /**
     * Only four headers are declared, yet each row added by setExames carries a fifth value, the
     * source Registro, which is read back through COLUNA_OBJETO. Reporting Boolean for column 3
     * makes JTable draw it as a checkbox, and that column is the only editable one.
     */
    ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Código", "Descrição", "Material", ""}){
        public Class<?> getColumnClass(int columnIndex){
            if(columnIndex == 3)
                return Boolean.class;
            else
                return super.getColumnClass(columnIndex);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex){
            return columnIndex == 3;
        }
    };
    
    JTable           tableExames = ComponenteFactory.novoJTable(modeloExames, new int[]{65, 0, 100, 20});
    JScrollPane      scrollExames = new JScrollPane(tableExames);
    
    /**
     * Indexes into modeloExames rows. COLUNA_OBJETO points at the headerless fifth value that
     * holds the row's Registro.
     */
    final int COLUNA_CODIGO =      0;
    final int COLUNA_DESCRICAO =   1;
    final int COLUNA_MATERIAL =    2;
    final int COLUNA_CHECKBOX =    3;
    final int COLUNA_OBJETO =      4;
    
    /**
     * Required count of ticked rows. If setQntAutorizada is never called, OK passes only when
     * nothing is ticked.
     */
    private int qntAutorizada = 0;


    
    /**
     * Owners that are neither a Frame nor a Dialog, null included, give null.
     */
    public static SelecionaExamesUnimedCentro novaInstancia(Object owner) {
    	if (owner instanceof Frame) {
            return new SelecionaExamesUnimedCentro((Frame) owner);
        } else if(owner instanceof Dialog) {
            return new SelecionaExamesUnimedCentro((Dialog) owner);
        } else {
            return null;
        }
    }
    
    
    public SelecionaExamesUnimedCentro(Frame owner) {
        super(owner, "Selecione o exame correspondente");
        iniciar();
        setLocationRelativeTo(owner);
    }
    
    public SelecionaExamesUnimedCentro(Dialog owner) {
        super(owner, "Selecione o exame correspondente");
        iniciar();
        setLocationRelativeTo(owner);
    }
    
    /**
     * Changes only the window title; the table and fields are untouched.
     */
    public void setGuia(String guia) {
        setTitle("Selecione o exame correspondente da guia " + guia);
    }
    
    private void iniciar(){
        setSize(new Dimension(750, 300));
        setResizable(false);
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
        
        tableExames.setModel(modeloExames);
        scrollExames.setPreferredSize(new Dimension(20,20));
        
        Font fonte = new Font(labelAMB.getFont().getName(), Font.BOLD,
        		labelAMB.getFont().getSize());
        labelAMB .setFont(fonte);
        labelQtdAutorizada .setFont(fonte);
        
        textAMB .setPreferredSize(new Dimension(480,20));
        textQtd .setPreferredSize(new Dimension(40,20));
        textQtd .setMinimumSize(new Dimension(40,20));
        
        modeloExames.setColumnSize(new int[]{100,200,700}, tableExames);
        
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridx=0;
        c.gridy=0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1,1,0,0);
        panel.add(labelAMB, c);
        
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(1,5,0,0);
        panel.add(textAMB, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(1,5,0,0);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        panel.add(labelQtdAutorizada, c);

        c.gridx++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1,120,0,0);
        panel.add(textQtd, c);

        // The second row spans the width and takes all extra height through weighty, so the table
        // absorbs the dialog's free space.
        c.gridy++;
        c.gridx=0;
        c.gridwidth = 10;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(10,0,0,0);
        panel.add(scrollExames, c);
        
        // Both fields only display values; setExames and the row-click handler write them.
        textQtd.setEditable(false);
        textAMB.setEditable(false);
        setUsuarioPodeCancelar(false);
        buttonCancelar.setVisible(false);

        // Binding Enter to a null action stops the table's own Enter handling, so the key-release
        // listener below can move focus to OK instead.
        tableExames.registerKeyboardAction(null, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        tableExames.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER)
                    ScreenUtil.requisitarFoco(buttonOK);
            }
        });

        tableExames.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               // Clicking a row replaces the AMB field with that row's own AMBexame, read from the
               // Registro stored in COLUNA_OBJETO.
               if(tableExames.getSelectedRow() >= 0){
                   Registro reg = (Registro) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_OBJETO);
                   textAMB.setText(reg.getString("AMBexame"));
               }
            }
        });

   	    ScreenUtil.requisitarFoco(textAMB);
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
    	Object o = e.getSource();
    	    	
    	// Only OK is gated. On a count mismatch the warning is shown over Laboratorio's instance
    	// and super.actionPerformed is skipped, so the inherited OK handling does not run.
    	if (o == buttonOK) {
            if(validaExamesSelecionados())
                super.actionPerformed(e);
            else
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        "É obrigatório selecionar a quantidade de exames autorizados.", Funcoes.MENSAGEM_AVISO);
    	} else {
    		super.actionPerformed(e);
    	}
    }

    /**
     * Counts the ticked rows and compares the count with qntAutorizada. For example, with
     * qntAutorizada 2 and three rows, two ticked passes, while one or three ticked fails.
     */
    private boolean validaExamesSelecionados(){
       List<Registro> examesSelecionados = new ArrayList<Registro>();
       boolean isSelecionado = false;
       for(int i = 0; i < this.modeloExames.getRowCount(); i++){
           isSelecionado = (Boolean) this.modeloExames.getValueAt(i, COLUNA_CHECKBOX);
           if(isSelecionado){
               examesSelecionados.add( (Registro) this.modeloExames.getValueAt(i, COLUNA_OBJETO));
           }
       }
       if(examesSelecionados.size() == getQntAutorizada()){
            return true;
       } else {
           return false;
       }
   }

   

    /**
     * Appends one row per Registro, taking the code from the ExameVO under objetoExame and the
     * tick from isExameJaAdicionadoRequisicao. Because it reads qntAutorizada and
     * examesJaAdicionadosRequisicao at call time, both must be set before this call. The first row
     * is then selected.
     */
    public void setExames(List<Registro> exames) {
    	String codAMB = "";
    	
        for(Registro c : exames) {
            ExameVO exameVO = (ExameVO) c.getValor("objetoExame");
    		
    		modeloExames.addLine(new Object[]{
    				exameVO.getCodigo(),
    				c.getValor("exa_descricao"),
    				c.getValor("mco_descricao"),
                    this.isExameJaAdicionadoRequisicao(c),
    				c
    		});
    		
    		// Overwritten on every pass, so the AMB field ends up showing the last Registro's
    		// AMBexame, or empty text for an empty list.
    		codAMB = (String) c.getValor("AMBexame");
    		
    	}
    	textAMB.setText(codAMB);
        textQtd.setText(String.valueOf(this.getQntAutorizada()));
    	tableExames.getSelectionModel().setSelectionInterval(0, 0);
    }

    /**
     * Looks for an entry with the same codigoexame string and codigomaterial Integer and removes
     * it when found. As a result, each already-added exam pre-ticks at most one row: two identical
     * candidate rows against one entry leave the second unticked. The removal acts on the caller's
     * own list, so the caller sees it shrink.
     */
    private boolean isExameJaAdicionadoRequisicao(Registro exame){
        if(this.examesJaAdicionadosRequisicao.isEmpty())
            return false;

        for (DadosExames dadosExameRequisicao : examesJaAdicionadosRequisicao) {
            // These casts require a String under codigoexame and an Integer under codigomaterial;
            // any other type throws ClassCastException, and a null codigoexame fails when equals
            // is called.
            String codExame = (String) exame.getValor("codigoexame");
            Integer codMaterial = (Integer) exame.getValor("codigomaterial");

            if (codExame.equals(dadosExameRequisicao.getCodigo()) && codMaterial.equals(dadosExameRequisicao.getCodigoMaterialColetado())) {
                this.examesJaAdicionadosRequisicao.remove(dadosExameRequisicao);
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the given list itself, not a copy, so later matches in isExameJaAdicionadoRequisicao
     * remove entries from the caller's list.
     */
    public void setExamesJaAdicionadosRequisicao(ArrayList<DadosExames> examesGridRequisicao) {
        this.examesJaAdicionadosRequisicao = examesGridRequisicao;
    }

    public ArrayList<DadosExames> getExamesJaAdicionadosRequisicao() {
        return this.examesJaAdicionadosRequisicao;
    }

    /**
     * Same scan as validaExamesSelecionados, returning the Registro of each ticked row in table
     * order.
     */
    public List<Registro> getExames() {
        List<Registro> exames = new ArrayList<Registro>();
        boolean isSelecionado = false;
        for (int i = 0; i < this.modeloExames.getRowCount(); i++) {
            isSelecionado = (Boolean) this.modeloExames.getValueAt(i, COLUNA_CHECKBOX);
            if (isSelecionado) {
                exames.add((Registro) modeloExames.getValueAt(i, COLUNA_OBJETO));
            }
        }
        return exames;
    }


    public int getQntAutorizada() {
        return qntAutorizada;
    }

    public void setQntAutorizada(int qntAutorizada) {
        this.qntAutorizada = qntAutorizada;
    }
}
