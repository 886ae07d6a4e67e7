/*
 * Modal dialog that lists billing requisitions in a table and lets the user pick one. The
 * constructor rejects a null list and fills one row per non-null entry, with its exams and
 * distinct guide codes joined by commas. It then fixes each column's width to its widest content.
 * OK, or Enter on a selected row, stores the matching DadosFaturamento, found again by requisition
 * number, and hides the dialog; Cancel only hides it. Because the dialog is modal, callers read
 * getRetorno after setVisible(true) returns.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

class SelecaoRequisicao extends JDialog implements ActionListener {
    
    /**
     * Index of the requisition column that setRetorno reads back; it must match the position of
     * "Requisição" in the header array.
     */
    private final int COLUNA_REQUISICAO = 0;
    private JScrollPane scrollRequisicoes= new JScrollPane();
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Requisição", "Guia", "Paciente", "Convênio", "Data Cadastro", "Data Fatura", "Exames", "Guias Exames"});
    private JTable tableRequisicoes = new JTable(modeloRequisicoes);
    private JPanel panelCentral = new JPanel(new BorderLayout());
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonOk = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");
    private ArrayList<DadosFaturamento> dados = null; 
    /**
     * Stays null until OK succeeds with a selection, so a caller sees null after Cancel.
     */
    private DadosFaturamento retorno = null;

    @SuppressWarnings("unchecked")
	public SelecaoRequisicao(Window owner, ArrayList<DadosFaturamento> dados) throws Exception {
        super(owner, "Selecione a requisição desejada");
        setModal(true);
        setSize(600, 300);
        // The window's close button does nothing; the user must leave through OK or Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setResizable(false);
        
        if(dados == null){
            throw new Exception("As requisições não foram informadas.");
        }
        
        this.dados = dados;
        
        JPanel panel = (JPanel)getContentPane();
        panel.setLayout(new BorderLayout());
        panel.add(this.panelCentral, BorderLayout.CENTER);
        panel.add(this.panelBotoes, BorderLayout.SOUTH);
        
        this.panelCentral.setBorder(new TitledBorder("Requisições localizadas"));

        this.panelCentral.add(this.scrollRequisicoes);

        this.panelBotoes.add(buttonOk);
        this.panelBotoes.add(buttonCancelar);
        
        this.scrollRequisicoes.setViewportView(this.tableRequisicoes);
        // Header mouse events go to the table model.
        this.tableRequisicoes.getTableHeader().addMouseListener(this.modeloRequisicoes);
        // With auto-resize off, the fixed widths set below hold and the scroll pane scrolls
        // horizontally.
        this.tableRequisicoes.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        this.tableRequisicoes.addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter acts only when a row is selected and goes through the same path as
                // clicking OK.
                if(tableRequisicoes.getSelectedRow() > -1) {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                        buttonOk.doClick();
                    }
                }
            }
            
        });
        
        this.buttonOk.setMnemonic('O');
        this.buttonCancelar.setMnemonic('C');
        this.buttonOk.addActionListener(this);
        this.buttonCancelar.addActionListener(this);
        
        for(int i=0;i<dados.size();i++){
        	DadosFaturamento requisicao = dados.get(i);
        	if(requisicao != null) {
	        	ArrayList<DadosExameFaturamento> exames = requisicao.getExames();
	        	// Sorts the entry's own exam list in place, so the caller's data is reordered as
	        	// well.
	        	Collections.sort(exames);
	        	String stringExames = "";
	        	ArrayList<String> guias = new ArrayList<String>();
	        	for(int j=0;j<exames.size();j++){
	        		DadosExameFaturamento exame = exames.get(j);
	        		if(stringExames.length() > 0) stringExames += ", ";
	        		stringExames += exame.getCodigoExame();
	        		// Guide codes are kept once each in first-seen order and nulls are skipped, so
	        		// exams with guides A, null, A and B give "A, B".
	        		if(exame.getCodigoGuia()!=null && !guias.contains(exame.getCodigoGuia())){
	        			guias.add(exame.getCodigoGuia());
	        		}
	        	}
	        	String stringGuias = "";
	        	for(String aux : guias) {
	        		if(stringGuias.length() > 0) stringGuias += ", ";
	        		stringGuias += aux;
	        	}
	        	
	        	modeloRequisicoes.addLine(new Object[]{
	        			requisicao.getRequisicao(),
	        			requisicao.getGuiaPrincipal(),
	        			requisicao.getNomePaciente(),
	        			requisicao.getFantasiaConvenioPrincipal(),
	        			Funcoes.formataData("dd/MM/yyyy", requisicao.getDataRequisicao()),
	        			Funcoes.formataData("dd/MM/yyyy", requisicao.getDataFaturaRequisicao()),
	        			stringExames,
	        			stringGuias
	        	});
        	}
        }
        
        // Setting min, max and preferred widths to the same value stops the user from resizing
        // columns.
        int[] tamCols = this.calculaTamanhoColunas();
        for(int i=0;i<tamCols.length;i++){
            this.tableRequisicoes.getColumnModel().getColumn(i).setWidth(tamCols[i]);
            this.tableRequisicoes.getColumnModel().getColumn(i).setMaxWidth(tamCols[i]);
            this.tableRequisicoes.getColumnModel().getColumn(i).setMinWidth(tamCols[i]);
            this.tableRequisicoes.getColumnModel().getColumn(i).setPreferredWidth(tamCols[i]);
        }
    }
    
    /**
     * Each width is the largest of the header text width plus 18 and each cell's text width plus
     * 10, with 15 for null cells; a 60 px header and cells of 40 and 90 px give max(78, 50, 100) =
     * 100.
     */
    public int[] calculaTamanhoColunas(){
        if(this.tableRequisicoes != null){
            FontMetrics met = this.tableRequisicoes.getFontMetrics(this.tableRequisicoes.getFont());
            int[] tamCols = new int[this.modeloRequisicoes.getColumnCount()];
            for(int i=0; i<tamCols.length; i++){
                int tamanho = met.stringWidth(this.modeloRequisicoes.getColumnName(i))+18;
                for(int j=0; j<this.modeloRequisicoes.getRowCount(); j++){
                    int tmp = 15;
                    if(met != null && this.modeloRequisicoes.getValueAt(j, i) != null)
                        tmp = met.stringWidth(this.modeloRequisicoes.getValueAt(j, i).toString())+10;
                    if(tmp > tamanho)
                        tamanho = tmp;
                }
                tamCols[i] = tamanho;
            }
            return tamCols;
        } else {
            return new int[0];
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a selection, OK shows a warning and keeps the dialog open.
        if(e.getSource() == this.buttonOk){
            if(!this.validaSelecao()){
            	Funcoes.mensagem(this, "É necessário selecionar uma requisição.", Funcoes.MENSAGEM_AVISO);
                return ;
            }
            this.setRetorno();
            this.setVisible(false);
        } else if (e.getSource() == this.buttonCancelar){
            this.setVisible(false);
        }
    }
    
    private void setRetorno(){
        int row = this.tableRequisicoes.getSelectedRow();
        if(row > -1){
            // Parses the displayed requisition value as an int and keeps the first entry whose
            // number matches; if none matches, the previous retorno stays.
            int codigoRequisicao = Integer.parseInt(this.modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO).toString());
            for(int i=0; i<this.dados.size(); i++){
            	DadosFaturamento requisicao = this.dados.get(i);
                if(requisicao != null && requisicao.getRequisicao() == codigoRequisicao){
                    this.retorno = requisicao;
                    break;
                }
            }
        }
    }
    
    /**
     * A selection exists when getSelectedRow is not -1.
     */
    private boolean validaSelecao(){
        int row = this.tableRequisicoes.getSelectedRow();
        if(row > -1){
            return true;
        } else {
            return false;
        }
    }
    
    public DadosFaturamento getRetorno(){
        return this.retorno;
    }
    
}
