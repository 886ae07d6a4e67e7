/*
 * Shows the pages collected by ImpressaoMatricial in a window with buttons to page forward and
 * back, print and close. Printer settings come through the setters after construction and are read
 * only when Imprimir is pressed. Printing replays the raw line list through a new
 * ImpressaoMatricial with preview off.
 */
package evtevex.util.impressao.matricial.remover;

import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Visualizar extends JFrame{
	private int paginaAtual=1;
	private int qtdePaginas=0;
	private boolean pulaPagina = true;
	private String porta="/dev/lp0";
	private int linhas=66,colunas=80;
	private ArrayList linhasOriginais;
	private JPanel panelTopo = new JPanel(new FlowLayout());
	private JButton bFechar = new JButton("Fechar");
	private JButton bProximo = new JButton("Próximo");
	private JButton bAnterior = new JButton("Anterior");
	private JButton bImprimir = new JButton("Imprimir");
	private JPanel centro = new JPanel(new BorderLayout());
	private JPanel p1=new JPanel(),p2=new JPanel(),p3=new JPanel(),p4=new JPanel();
	private Pagina pagina;
	private JScrollPane scroll = new JScrollPane(centro);
	
	/**
	 * The first parameter is the list of pages, each a list of DadosVisualizar, so qtdePaginas is
	 * its size. A last page that fills exactly makes ejetar add one more empty page, and that page
	 * is counted too.
	 */
	public Visualizar(ArrayList linhas,ArrayList linhasOriginais){
		this.linhasOriginais=linhasOriginais;
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		pagina = new Pagina(linhas);
		qtdePaginas= linhas.size();
		c.add(scroll,BorderLayout.CENTER);
		p1.setPreferredSize(new Dimension(20,20));
		p2.setPreferredSize(new Dimension(20,20));
		p3.setPreferredSize(new Dimension(20,20));
		p4.setPreferredSize(new Dimension(20,20));
		centro.add(p1,BorderLayout.NORTH);
		centro.add(p2,BorderLayout.SOUTH);
		centro.add(p3,BorderLayout.WEST);
		centro.add(p4,BorderLayout.EAST);
		centro.add(pagina,BorderLayout.CENTER);
		pagina.setPreferredSize(new Dimension(300,450));
		pagina.setMaximumSize(new Dimension(300,450));
		pagina.setMinimumSize(new Dimension(300,450));
		c.add(panelTopo,BorderLayout.NORTH);
		setSize(new Dimension(400,400));
		panelTopo.add(bImprimir);
		panelTopo.add(bProximo);
		panelTopo.add(bAnterior);
		panelTopo.add(bFechar);
		// True whenever there is at least one page; with a single page, the first click keeps
		// paginaAtual at 1 and then disables the button.
		bProximo.setEnabled(paginaAtual<=qtdePaginas);
		bAnterior.setEnabled(paginaAtual>1);//habilita só se não estiver na primeira página
		bFechar.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					setVisible(false);
				}
		});
		bProximo.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Keeps paginaAtual within 1..qtdePaginas; with 3 pages, a click on page 3
					// leaves it at 3 and disables Próximo.
					if(paginaAtual+1<=qtdePaginas){
						paginaAtual++;
					}
					bProximo.setEnabled(paginaAtual<qtdePaginas);
					bAnterior.setEnabled(paginaAtual>1);
					
					if(paginaAtual<=qtdePaginas)
						pagina.setPaginaAtual(paginaAtual);
				}
		});		
		bAnterior.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(paginaAtual-1>0){
						paginaAtual--;
					}
					bProximo.setEnabled(paginaAtual<qtdePaginas);
					bAnterior.setEnabled(paginaAtual>1);
					if(paginaAtual>0)
						pagina.setPaginaAtual(paginaAtual);
				}
		});				
		// Each stored entry is passed to imprime as its own line, so page breaks are counted again
		// from the stored line total. Because the new instance has preview off, finalizaImpressao
		// writes to the device rather than opening another window. If the port cannot be opened,
		// the error goes to ErrorLogger and nothing is printed.
		bImprimir.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					ArrayList l = getLinhasOriginais();
					ImpressaoMatricial imp = new ImpressaoMatricial();
					imp.setVisualizar(false);
					imp.setQtdeLinhas(getQtdeLinhas());
					imp.setQtdeColunas(getQtdeColunas());
					imp.setEjetaUltimaPagina(pulaPagina);
					try{
						imp.iniciaImpressao(porta);
						for(int i=0;i<l.size();i++){
							imp.imprime((String)l.get(i),true);
						}
						imp.finalizaImpressao();
					}
					catch(FileNotFoundException fex){
						ErrorLogger.mostraMensagem(null,fex.getMessage(),fex.getStackTrace());
					}
				}
		});
			
	}
	
	public ArrayList getLinhasOriginais(){
		return linhasOriginais;	
	}
	
	public int getQtdeLinhas(){
		return linhas;
	}

	public int getQtdeColunas(){
		return colunas;
	}
	
	public void setPorta(String porta){
		this.porta =porta;
	}
	
	public void setSaltaUltima(boolean salta){
		pulaPagina=salta;
	}
	
	public void setLinhas(int linhas){
		this.linhas=linhas;
	}
	
	public void setColunas(int colunas){
		this.colunas=colunas;
	}

}
