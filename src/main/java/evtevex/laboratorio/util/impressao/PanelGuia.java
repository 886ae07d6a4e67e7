/*
 * Swing row showing one guia number with an "Imprimir" button. A click prints that guia through
 * ImprimirGuia, using the stored branch, requisition, guia and type plus the current
 * ParametrosGerais ordering and price settings. Hovering over the panel or its button tints the
 * background.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.ParametrosGerais;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

class PanelGuia extends JPanel implements MouseListener {
	
	/**
	 * imprimirExameFaltaMaterial is not set by the constructor, so it is false unless other code
	 * in the package assigns it before the click.
	 */
	String filial,requisicao, guia;
	boolean agrupaAmb, faturarFaltante, imprimirExameFaltaMaterial;
	int tipoGuia = -1;

	public PanelGuia(String filial, String requisicao, String guia, boolean agrupaAmb, int tipoGuia){				
		this.guia = guia;
		this.filial = filial;
		this.requisicao = requisicao;
		this.agrupaAmb = agrupaAmb;
		this.tipoGuia = tipoGuia;
		this.setLayout(new BorderLayout());
		
		JButton button = new JButton("Imprimir");
		button.setPreferredSize(new Dimension(120, 20));
		button.setMinimumSize(new Dimension(120, 20));
		
		// A null or blank guia shows a placeholder text instead.
		JLabel label = new JLabel((guia == null || Funcoes.textoVazio(guia)) ? "Guia não informada" : guia);
		this.add(button,BorderLayout.EAST);
		this.add(label, BorderLayout.CENTER);		
		this.setPreferredSize(new Dimension(100,20));
		this.setMinimumSize(new Dimension(100,20));
		
		this.addMouseListener(this);
		// The button shares the panel's listener, so moving the pointer from the panel onto the
		// button re-applies the highlight after the panel's exit event clears it.
		button.addMouseListener(this);
		
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The TISS configuration is read again on every click; an SQLException is only
					// printed to the stack trace, with no dialog.
					Registro configTiss = ImprimirGuia.getConfiguracaoTiss(PanelGuia.this.filial, PanelGuia.this.requisicao);
					ImprimirGuia.imprimir(PanelGuia.this.filial, PanelGuia.this.requisicao, PanelGuia.this.guia, PanelGuia.this.agrupaAmb, PanelGuia.this.imprimirExameFaltaMaterial, PanelGuia.this.tipoGuia, configTiss, 
						ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(),ParametrosGerais.getPrecoMetodologia(),
						ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		});
		
	}
	
	public String getGuia() {
		return guia;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {			
	}

	@Override
	public void mousePressed(MouseEvent e) {			
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		this.setBackground(UIManager.getColor("Table.selectionBackground"));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		this.setBackground(UIManager.getColor("JPanel.background"));
	}		
}
