package evtevex.laboratorio.triagem.soroteca.jtabuleiro;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Painel com o resumo das posições total, ocupadas e livres de um tabuleiro.
 */
public class DetalhesTabuleiro extends JPanel {

// <editor-fold defaultstate="collapsed" desc=" Atributos ">
	
	int totalPosicoes = 0;
	int usadasPosicoes = 0;
	private final JLabel labelDetalhes = new JLabel();
	
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc=" Construtores ">
	
	/**
	 * Cria uma nova instância de DetalhesTabuleiro.
	 * @param totalPosicoes total de posições do tabuleiro.
	 * @param usadasPosicoes posições ocupadas.
	 */
	public DetalhesTabuleiro(int totalPosicoes, int usadasPosicoes) { 
		super();
		// The preferred width is minimal. The parent layout decides the real width.
		setPreferredSize(new Dimension(10, 20));
		this.totalPosicoes = totalPosicoes;
		this.usadasPosicoes = usadasPosicoes;
		montar();
		// Must run after montar so the label is already configured when its text is first set.
		atualizarDados();
	} 
	
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc=" Código de Métodos / Funções ">
	
	public void setDados(int totalPosicoes, int usadasPosicoes) { 
		this.totalPosicoes = totalPosicoes;
		this.usadasPosicoes = usadasPosicoes;
		atualizarDados();
	} 
		
	/**
	 * The HTML is rebuilt on every call. It has three fixed 200-wide cells: total, occupied, free.
	 */
	public void atualizarDados() {
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<table>");
		html.append("<tr>");
		html.append("<td width='200'><b>Total de posições: </b>");
		html.append("<font color=red>").append(totalPosicoes).append("</font></td>");
		html.append("<td width='200' align='center'><b>Posições ocupadas: </b>");
		html.append("<font color=red>").append(usadasPosicoes).append("</font></td>");
		html.append("<td width='200' align='right'><b>Posições livres: </b>");
		// Free positions = total minus occupied. For example, 96 total with 40 occupied shows 56.
		// Nothing stops a negative value when occupied exceeds total.
		html.append("<font color=red>").append(totalPosicoes - usadasPosicoes).append("</font></td>");
		html.append("</tr>");
		html.append("</table>");
		html.append("</html>");
		setDetalhes(html.toString());
	}
	
	private void setDetalhes(String detalhes) { 
		labelDetalhes.setText(detalhes);
	} 
	
	private void montar() {
		// Keeps the label's current font family but forces bold 12.
		labelDetalhes.setFont(new Font(labelDetalhes.getFont().getName(), Font.BOLD, 12));
		labelDetalhes.setHorizontalAlignment(SwingConstants.RIGHT);
		labelDetalhes.setVerticalAlignment(SwingConstants.TOP);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 0.0;
		c.weightx = 1.0;
		add(labelDetalhes, c);
	}
	
// </editor-fold>
	
}
