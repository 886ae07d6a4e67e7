package evtevex.comum.detalhes;

import evtevex.comum.ConstantesGerais;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 
 * <p>Description: O objetivo desta classe é padronizar a exibição dos detalhes da tabela
 * contida em algumas telas do sistema. Assim, sempre que houver necessidade de
 * atualizar os dados, criar um novo tipo de visualização, entre outras coisas, esta
 * mudança só será necessário refazer em um único local.</p>
 * 
 * <P>Exemplo: Quando se deseja montar o painel de detalhes de uma requisição, criar uma 
 * subclasse desta, implementando a montagem das Strings com os detalhes da requisição. O 
 * método @see Detalhes.atualizarDados é o método mais importante a ser chamado para 
 * que as alterações surtam efeito.</P>
 * 
 */
public abstract class Detalhes extends JPanel implements ActionListener {
	
	public static final int EXPANDIDO = 1;
	public static final int REDUZIDO = 2;	
	private int situacao = REDUZIDO;
	private int posicao = GridBagConstraints.NORTH;
	private JLabel labelDetalhes = new JLabel();
	private JButton buttonExpandir=new JButton("+");
	private ArrayList<DetalhesExpandidoListener> listener = new ArrayList<>();

	/**
	 * montar runs inside the superclass constructor and ends in atualizarDados. Subclass overrides
	 * therefore run before subclass field initializers and must accept null fields.
	 */
	public Detalhes(int situacao){
		setBackground(ConstantesGerais.COR_FUNDO_CREME);
		labelDetalhes.setFont(new Font(labelDetalhes.getFont().getName(),Font.PLAIN,10));
		buttonExpandir.addActionListener(this);
		setSituacao(situacao);
		montar();
	}

	public Detalhes(int situacao,int posicaoBotaoExpandir){
		setBackground(ConstantesGerais.COR_FUNDO_CREME);
		labelDetalhes.setFont(new Font(labelDetalhes.getFont().getName(),Font.PLAIN,10));
		buttonExpandir.addActionListener(this);
		setSituacao(situacao);
		// Must come before montar, which reads the position once as the button anchor.
		setPosicaoBotaoExpandir(posicaoBotaoExpandir);
		montar();
	}

	public int getSituacao() {
		return situacao;
	}

	public void setSituacao(int situacao) {
		this.situacao = situacao;
	}

	/**
	 * Este método deve fazer a consulta dos dados, de acordo com a situação e 
	 * formatar as informações que serão exibidas byhtml no label. 
	 * 
	 */
	protected abstract void atualizarDados();

	/**
	 * Esté método deve ser usado para alterar as informações do label.
	 * @param detalhes String texto que será exibido no painel.
	 */
	protected void setDetalhes(String detalhes){
		labelDetalhes.setText(detalhes);
	}
	
	/**
	 * Define a posicao do botao tipo +/-
	 */
	protected void setPosicaoBotaoExpandir(int posicao){
	    // Only NORTH or SOUTH is accepted; any other value is ignored and the previous position
	    // kept.
	    if (posicao==GridBagConstraints.SOUTH | posicao==GridBagConstraints.NORTH){
		this.posicao=posicao;
	    }
	}

	/**
         * Método responsável por retornar o html enviado ao label.
         * 
         * @return String html configurado como texto do painel.
         */
	protected String getDetalhes(){
	    return labelDetalhes.getText();
	}

	public void limpaDados(){
	    labelDetalhes.setText("<html><font size=2><table><tr><b>Detalhes</b></tr></table></font></html>");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonExpandir){
			expandir();
		}
	}

	/**
	   * Método responsável por montar a estrutura padrão da classe abstrata.
	   * 
	   */
	private void montar(){
		//Configurações do botão expandir.
		buttonExpandir.setPreferredSize(new Dimension(20, 20));
		buttonExpandir.setMaximumSize(new Dimension(20, 20));
		buttonExpandir.setMinimumSize(new Dimension(20, 20));
		//Configurações label Detalhes.
		labelDetalhes.setHorizontalAlignment(SwingConstants.LEFT);
		labelDetalhes.setVerticalAlignment(SwingConstants.TOP);
		buttonExpandir.setMargin(new Insets(0,0,0,0));
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		// The anchor is fixed when the button is added, so calling setPosicaoBotaoExpandir after
		// construction does not move the button.
		c.anchor = posicao;
		c.weighty = 0.0;
		add(buttonExpandir,c);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(labelDetalhes,c);
		// The label is cleared first, so it shows the default header even if atualizarDados leaves
		// the text untouched.
		limpaDados();
		if (situacao == REDUZIDO){
			montaReduzido();
		}else{
			montaExpandido();
		}
	}

	/**
	 * Método responsável por duas situações. Caso a situação já esteja reduzida, ele
	 * expande. Ou vice-versa. Em ambos, os métodos montaExpandido ou montaReduzido são
	 * chamados para fazer a configuração do panel de acordo com a situação escolhida. 
	 * 
	 */
	private void expandir(){
	    // Toggles the state. montaExpandido or montaReduzido already refreshes the data; listeners
	    // are then notified and the data is refreshed once more.
	    if (situacao == REDUZIDO){
		situacao = EXPANDIDO;
		montaExpandido();
	    }else{
		situacao = REDUZIDO;
		montaReduzido();
	    }
	    // Listeners receive the state after the toggle.
	    fireDetalhesExpandido();
	    atualizarDados();
	}

	/**
	 * A funcao deste método é fazer a chamada do método @see Detalhes.atualizarDados
	 * para que as alterações feitas na classe filha sejam implementadas. Dentro ou fora
	 * deste método, outros serviços devem ser colocados para atender as especificações
	 * das telas em que o painel será usado como componente.
	 * 
	 */
	public void montaExpandido(){
	    buttonExpandir.setText("-");
	    atualizarDados();
	}

	/**
	 * A funcao deste método é fazer a chamada do método @see Detalhes.atualizarDados
	 * para que as alterações feitas na classe filha sejam implementadas. Dentro ou fora
	 * deste método, outros serviços devem ser colocados para atender as especificações
	 * das telas em que o painel será usado como componente.
	 * 
	 */
	public void montaReduzido(){
	    buttonExpandir.setText("+");
	    atualizarDados();
	}

	public void addDetalhesExpandidoListener(DetalhesExpandidoListener l){
	    // A listener already in the list (by equals) is not added again, so it is notified only
	    // once per change.
	    if (!listener.contains(l)){
		listener.add(l);
	    }
	}

	public void fireDetalhesExpandido(){
	    for (DetalhesExpandidoListener l : listener){
		l.situacaoAlterada(situacao);
	    }
	}

	/**
	 * Enabling or disabling affects only the expand button, and isEnabled reports the button's
	 * state, not the panel's.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	    buttonExpandir.setEnabled(enabled);
	}
	
	public void setBotaoExpandirVisible(boolean visible){
	    buttonExpandir.setVisible(visible);
	}
	
	public boolean isBotaoExpandirVisible(){
	    return buttonExpandir.isVisible();
	}

	@Override
	public boolean isEnabled() {
		return buttonExpandir.isEnabled();
	}
	
	@Override
	public Font getFont() {
		// JPanel's constructor can call getFont and setFont before labelDetalhes is assigned, so
		// both methods must handle a null label.
		if (labelDetalhes == null){
			return null;
		}
		return labelDetalhes.getFont();
	}
	
	@Override
	public void setFont(Font fonte) {
	    if (labelDetalhes != null){
		labelDetalhes.setFont(fonte);
	    }
	}
	
	public Dimension getLabelPreferredSize(){
	    return labelDetalhes.getPreferredSize();
	}
}
