/*
 * A dialog that shows a patient's exam requests in a left table and the exams of the selected
 * request in a right table. carregaRequisicoes fills the left table from a lookup result, stores
 * each whole request object in a hidden third model column, selects the first row and loads its
 * exams. Releasing an up or down arrow key or a mouse button on the left table reloads the right
 * one through carregaExames. acaoOk insists on a selected request, and getRequisicao then returns
 * the stored object for the selected row.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude;

import atende.net.InformacoesCabecalhoDadosRequis;
import atende.net.InformacoesItensRequis;
import atende.net.InformacoesRetornoRequisicao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class ConsultaRequisicoesPaciente extends AbstractDialogoOKCancelar {
	
	private final static String titulo = "Consultar requisições do paciente";
	//Coluna oculta que guarda o objeto da requisição
	private final int COLUNA_REQUISICAO_OBJ = 2;
	/**
	 * The two models and tableRequisicoes stay null until montarTela builds them, so montarTela
	 * must run first; both constructors make sure it does.
	 */
	private ModeloGridTable modeloRequisicoes = null;
	private ModeloGridTable modeloExames = null;
	private JTable tableRequisicoes = null;
	
	public static ConsultaRequisicoesPaciente novaInstancia(Object pai){
		if(pai instanceof Dialog)
			return new ConsultaRequisicoesPaciente((Dialog)pai, titulo);
		else
			return new ConsultaRequisicoesPaciente((Frame)pai, titulo);
	}
	
	public ConsultaRequisicoesPaciente(Dialog pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}
	
	public ConsultaRequisicoesPaciente(Frame pai, String titulo) {
		super(pai, titulo);
		montarTela();
	}

	public void montarTela() {
		this.setResizable(false);
		this.setSize(new Dimension(775, 410));
		this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());
		ScreenUtil.centralizar(this);
		JPanel panelRequisicoes = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Requisições"));
		JPanel panelExames = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Exames"));

		this.modeloRequisicoes = new ModeloGridTable(new String[]{"Código", "Dt.Solic."});
		this.modeloExames = new ModeloGridTable(new String[]{"Código", "Cód. Agendamento", "Dt. Agendamento"});
		this.tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, new int[]{0, 150});
		JTable tableExames = ComponenteFactory.novoJTable(modeloExames, new int[]{90, 0, 120});
		JScrollPane scrollRequisicoes = new JScrollPane(this.tableRequisicoes);
		JScrollPane scrollExames = new JScrollPane(tableExames);
		
		this.tableRequisicoes.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableExames.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// This has to come after tableRequisicoes is assigned above, because montaListeners
		// attaches listeners to that table.
		montaListeners();
		
		getPanelCentral().setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 1, 0, 0);
		// The extra width is shared between the two panels at 0.7 to 1, so the exams panel gets
		// the larger part.
		c.weightx = 0.7;
		c.weighty = 1;
		
		getPanelCentral().add(panelRequisicoes, c);
		c.weightx = 1;
		c.gridx++;
		getPanelCentral().add(panelExames, c);
		// The same constraints are reused for the scroll panes inside each titled panel: gridx
		// goes back to 0, while fill BOTH and the nonzero weights let each table fill its panel.
		c.gridx = 0;
		
		panelRequisicoes.add(scrollRequisicoes, c);
		panelExames.add(scrollExames, c);
		
	}
	
	private void montaListeners(){
		KeyListener keyListener = new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				// The reload happens on key release, when the table has already moved the
				// selection, so carregaExames reads the new row. Only the up and down arrows
				// trigger it.
				if(e.getSource() == tableRequisicoes && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)){
					carregaExames();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
			}
		};
		
		MouseListener mouseListener = new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				// Release comes after the press that changes the selection, so the clicked row is
				// the one loaded.
				if(e.getSource() == tableRequisicoes){
					carregaExames();
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e) {

			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
			}
		};  
		
		this.tableRequisicoes.addKeyListener(keyListener);
		this.tableRequisicoes.addMouseListener(mouseListener);
		
	}

	/**
	 * The argument must not be null, because getListarequisicao is called on it directly. Each row
	 * holds the code, the request date and the whole request object, which goes into
	 * COLUNA_REQUISICAO_OBJ.
	 */
	public void carregaRequisicoes(InformacoesRetornoRequisicao informacoesRetornoRequisicao){
		this.modeloRequisicoes.clear();
		if(!Funcoes.objectIsNull(informacoesRetornoRequisicao.getListarequisicao())){
			for(InformacoesCabecalhoDadosRequis informacoesCabecalhoDadosRequis: informacoesRetornoRequisicao.getListarequisicao())
				this.modeloRequisicoes.addLine(new Object[]{
						informacoesCabecalhoDadosRequis.getDadosrequis().getCodrequis(),
						informacoesCabecalhoDadosRequis.getDadosrequis().getDatarequis(),
						informacoesCabecalhoDadosRequis
				});
			// Selecting the first row makes its exams appear at once and lets OK pass without a
			// click. With an empty list nothing is selected, and carregaExames only empties the
			// exams table.
			if(this.tableRequisicoes.getRowCount() > 0)
				this.tableRequisicoes.setRowSelectionInterval(0, 0);
			carregaExames();
		}
	}

	private void carregaExames(){
		this.modeloExames.clear();
		// getSelectedRow returns -1 when no row is selected, which leaves the exams table empty.
		if(this.tableRequisicoes.getSelectedRow() > -1){
			InformacoesCabecalhoDadosRequis informacoesCabecalhoDadosRequis = 
					(InformacoesCabecalhoDadosRequis)this.modeloRequisicoes.getValueAt(this.tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_OBJ);
			for(InformacoesItensRequis informacoesItensRequis: informacoesCabecalhoDadosRequis.getItensrequis()){
				this.modeloExames.addLine(new Object[]{
						informacoesItensRequis.getProced(),
						informacoesItensRequis.getCodagenda(),
						informacoesItensRequis.getDtagenda()
				});
			}
		}
	}
	
	/**
	 * This depends on a row being selected; acaoOk turns OK down until one is.
	 */
	public InformacoesCabecalhoDadosRequis getRequisicao(){
		return (InformacoesCabecalhoDadosRequis)
			this.modeloRequisicoes.getValueAt(this.tableRequisicoes.getSelectedRow(), 
					COLUNA_REQUISICAO_OBJ);
	}
	
	@Override
	protected boolean acaoOk() {
		// A negative index means no selection, so a warning is shown and focus goes to the table.
		if(this.tableRequisicoes.getSelectedRow()<0){
			Funcoes.mensagem(this, "Selecione uma requisição.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.tableRequisicoes);
			return false;
		} 
		return true;
	}
	

	

}
