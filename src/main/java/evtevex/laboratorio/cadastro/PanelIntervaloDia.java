package evtevex.laboratorio.cadastro;

import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel que agrupa os campos necessários para determinar a agenda de um determinado dia.
 *
 */
@SuppressWarnings("serial")
class PanelIntervaloDia extends JPanel {
	private final JCheckBox checkAgendar;
	private final TTextField textIntervalo;
	private final TTextField textHoraInicial;
	private final TTextField textHoraFinal;
	private final TTextField textHoraInicialAlmoco;
	private final TTextField textHoraFinalAlmoco;
	private final int WIDTH;
	private String titulo;
	
	{
		checkAgendar = new JCheckBox("Permitir agenda");
		textIntervalo = new TTextField(3, TTextField.INTEIRO);
		textHoraInicial = new TTextField(5, TTextField.HORA);
		textHoraFinal = new TTextField(5, TTextField.HORA);
		textHoraInicialAlmoco = new TTextField(5, TTextField.HORA);
		textHoraFinalAlmoco = new TTextField(5, TTextField.HORA);
		WIDTH = 75;
		titulo = null;
	}
	
	/**
	 * Construtor.
	 * 
	 * @param titulo	uma String passada para a bordinha que contém o <i>panel</i>.
	 */
	public PanelIntervaloDia(final String titulo) {
		super(new GridBagLayout());
		setName("PanelIntervaloDia");
		
		// Kept for getTitulo, which returns whatever was passed here, including null.
		this.titulo = titulo;
		setBorder(new TitledBorder(titulo));
		
		// Clicking the checkbox keeps the five text fields enabled only while it is selected.
		checkAgendar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testarAgendamento();
			}
		});
		checkAgendar.setName("checkAgendar");
		
		// One constraints object is reused for every cell, so gridx and gridwidth must be reset
		// whenever a new row starts in column 0.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		c.gridx = 0;
		c.gridy = 0;
		// The checkbox spans both columns of the two-column grid used by the paired fields below.
		c.gridwidth = 2;
		add(checkAgendar, c);
		
		c.gridy++;
		c.gridwidth = 1;
		add(new JLabel("Intervalo"), c);
		textIntervalo.setPreferredSize(new Dimension(WIDTH, 20));
		// GridBagLayout falls back to minimum sizes when space is short; setting it to the
		// preferred size keeps the field from collapsing.
		textIntervalo.setMinimumSize(new Dimension(WIDTH, 20));
		textIntervalo.setName("textIntervalo");
		c.gridy++;
		add(textIntervalo, c);
		
		// From here on rows hold a label pair and then a field pair: start/end of the day, then
		// start/end of lunch.
		c.gridy++;
		add(new JLabel("Hora inicial"), c);
		c.gridx++;
		add(new JLabel("Hora final"), c);
		
		textHoraInicial.setPreferredSize(new Dimension(WIDTH, 20));
		textHoraInicial.setName("textHoraInicial");
		textHoraInicial.setMinimumSize(new Dimension(WIDTH, 20));
		c.gridy++;
		c.gridx = 0;
		add(textHoraInicial, c);
		c.gridx++;
		textHoraFinal.setPreferredSize(new Dimension(WIDTH, 20));
		textHoraFinal.setName("textHoraFinal");
		textHoraFinal.setMinimumSize(new Dimension(WIDTH, 20));
		add(textHoraFinal, c);
		
		c.gridy++;
		c.gridx = 0;
		add(new JLabel("Almoço ini."), c);
		c.gridx++;
		add(new JLabel("Almoço fin."), c);
		
		textHoraInicialAlmoco.setPreferredSize(new Dimension(WIDTH, 20));
		textHoraInicialAlmoco.setName("textHoraInicialAlmoco");
		textHoraInicialAlmoco.setMinimumSize(new Dimension(WIDTH, 20));
		c.gridy++;
		c.gridx = 0;
		add(textHoraInicialAlmoco, c);
		c.gridx++;
		textHoraFinalAlmoco.setPreferredSize(new Dimension(WIDTH, 20));
		textHoraFinalAlmoco.setName("textHoraFinalAlmoco");
		textHoraFinalAlmoco.setMinimumSize(new Dimension(WIDTH, 20));
		add(textHoraFinalAlmoco, c);
		
		// The checkbox starts unselected, so this leaves every time field disabled until
		// scheduling is allowed.
		testarAgendamento();
	}
	
	/**
	 * Coloca foco do teclado no campo para entrada do <b>Intervalo</b>.
	 */
	public void focalizarIntervalo() {
		ScreenUtil.requisitarFoco(textIntervalo);
	}
	
	/**
	 * Coloca foco do teclado no campo para entrada da <b>Hora inicial</b>.
	 */
	public void focalizarHoraInicial() {
		ScreenUtil.requisitarFoco(textHoraInicial);
	}
	
	/**
	 * Coloca foco do teclado no campo para entrada da <b>Hora final</b>.
	 */
	public void focalizarHoraFinal() {
		ScreenUtil.requisitarFoco(textHoraFinal);
	}
	
	/**
	 * Coloca foco do teclado no campo para entrada da <b>Hora inicial almoço</b>.
	 */
	public void focalizarAlmocoInicial() {
		ScreenUtil.requisitarFoco(textHoraInicialAlmoco);
	}
	
	/**
	 * Coloca foco do teclado no campo para entrada da <b>Hora final almoço</b>.
	 */
	public void focalizarAlmocoFinal() {
		ScreenUtil.requisitarFoco(textHoraFinalAlmoco);
	}
	
	/**
	 * Habilita os campos de horário somente quando a agenda está permitida e o panel está habilitado.
	 */
	private void testarAgendamento() {
		boolean enabled = isEnabled() && checkAgendar.isSelected();
		textIntervalo.setEnabled(enabled);
		textHoraInicial.setEnabled(enabled);
		textHoraFinal.setEnabled(enabled);
		textHoraInicialAlmoco.setEnabled(enabled);
		textHoraFinalAlmoco.setEnabled(enabled);
	}
	
	/**
	 * Marca ou desmarca o checkBox de habilitar a agenda.
	 * 
	 * @param b	true para marcar o checkBox.
	 */
	public void setAgendar(boolean b) {
		// setSelected does not fire the ActionListener registered in the constructor, so the
		// fields must be re-synced explicitly right after.
		this.checkAgendar.setSelected(b);
		testarAgendamento();
	}
	
	/**
	 * Altera o texto do campo intervalo.
	 * 
	 * @param intervalo	o novo texto do campo.
	 */
	public void setIntervalo(String intervalo) {
		this.textIntervalo.setText(intervalo);
	}
	
	/**
	 * Altera o texto do campo hora inicial.
	 * 
	 * @param hora	o novo texto do campo.
	 */
	public void setHoraInicial(String hora) {
		this.textHoraInicial.setText(hora);
	}
	
	/**
	 * Altera o texto do campo hora final.
	 * 
	 * @param hora	o novo texto do campo.
	 */
	public void setHoraFinal(String hora) {
		this.textHoraFinal.setText(hora);
	}
	
	/**
	 * Altera o texto do campo hora inicial almoço.
	 * 
	 * @param hora	o novo texto do campo.
	 */
	public void setHoraInicialAlmoco(String hora) {
		this.textHoraInicialAlmoco.setText(hora);
	}
	
	/**
	 * Altera o texto do campo hora final almoço.
	 * 
	 * @param hora	o novo texto do campo.
	 */
	public void setHoraFinalAlmoco(String hora) {
		this.textHoraFinalAlmoco.setText(hora);
	}
	
	/**
	 * Retorna o estado do checkBox de habilitar a agenda.
	 * 
	 * @return	true se o checkBox estiver marcado.
	 */
	public boolean getAgendar() {
		return this.checkAgendar.isSelected();
	}
	
	/**
	 * Retorna o conteúdo do campo Intervalo.
	 * 
	 * @return	a String com a informação.
	 */
	public String getIntervalo() {
		return this.textIntervalo.getText();
	}
	
	/**
	 * Retorna o conteúdo do campo Hora inicial.
	 * 
	 * @return	a String com a informação.
	 */
	public String getHoraInicial() {
		return this.textHoraInicial.getText();
	}
	
	/**
	 * Retorna o conteúdo do campo Hora final.
	 * 
	 * @return	a String com a informação.
	 */
	public String getHoraFinal() {
		return this.textHoraFinal.getText();
	}
	
	/**
	 * Retorna o conteúdo do campo Hora inicial almoço.
	 * 
	 * @return	a String com a informação.
	 */
	public String getHoraInicialAlmoco() {
		return this.textHoraInicialAlmoco.getText();
	}
	
	/**
	 * Retorna o conteúdo do campo Hora final almoço.
	 * 
	 * @return	a String com a informação.
	 */
	public String getHoraFinalAlmoco() {
		return this.textHoraFinalAlmoco.getText();
	}
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		this.checkAgendar.setEnabled(b);
		testarAgendamento();
	}
	
	/**
	 * Limpa os campos do panel. O check de habilitar agenda fica deselecionado e todos os campos são limpos.
	 */
	public void limpar() {
		// Unchecking first also disables the fields before their text is cleared.
		this.setAgendar(false);
		this.textIntervalo.clear();
		this.textHoraInicial.clear();
		this.textHoraFinal.clear();
		this.textHoraInicialAlmoco.clear();
		this.textHoraFinalAlmoco.clear();
	}
	
	/**
	 * Coloca o foco no campo <b>Intervalo</b>.
	 */
	@Override
	public void grabFocus() {
		// Goes straight to the field instead of through ScreenUtil as the focalizar methods do.
		this.textIntervalo.grabFocus();
	}
	
	/**
	 * Retorna o título do painel.
	 * 
	 * @return	o título passado no construtor.
	 */
	public String getTitulo() {
		return titulo;
	}
}
