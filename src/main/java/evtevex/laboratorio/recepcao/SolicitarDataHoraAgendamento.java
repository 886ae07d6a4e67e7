/*
 * Modal dialog that asks the user for a new date and time for a booking, either by picking a slot
 * in a day agenda panel or, in the "diferenciado" mode, by typing a date and an hour. The
 * constructor stores the room, the flags and the original date/time, builds the layout with
 * montaTela, then fills the room combo with buscaSalasAtendimento. Choosing a room, stepping the
 * date through the LabelDataAgenda callbacks or picking a day from the calendar each reload the
 * PanelAgendamento. OK runs validaCampos and hides the dialog only when every check passes,
 * setting isOk. Callers then read getSalaAtendimento, getDataHora and getObservacao, which return
 * null unless isOk is true; the chosen slot lives in the static Horario.horarioSelecionado, which
 * this class reads and clears on each date change.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.service.cadastro.SalaAtendimentoService;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own listener for the buttons and the room combo, for the date label's back, forward
 * and calendar events, and for window events; of the window callbacks only windowOpened does any
 * work.
 */
public class SolicitarDataHoraAgendamento extends JDialog implements DisposeListener, ActionListener, LabelDataAgendaListener, WindowListener {
	
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelHora = new JLabel("Hora:");
	private JLabel labelObservacao = new JLabel("Observação:");

	/**
	 * Used only in diferenciado mode; the two texts are joined with a space and parsed as
	 * "dd/MM/yyyy HH:mm" both in validaCampos and in getDataHora.
	 */
	private TTextField textData = new TTextField(10, TTextField.DATA);
	private TTextField textHora = new TTextField(5, TTextField.HORA);
	private JTextArea areaObservacao = new JTextArea();
	
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);
	
	private JButton buttonBuscaData = new JButton();
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	/**
	 * Holds agendaEdicao, but is placed on screen only in the non-diferenciado layout.
	 */
	private JScrollPane scrollAgenda = new JScrollPane();
	
	/**
	 * Filled with SalaAtendimentoBean items by buscaSalasAtendimento; its action events are
	 * ignored while isAdicionando is true.
	 */
	private final JComboBox comboSalaAtendimento = new JComboBox();
	/**
	 * Date/time passed by the caller: used to preselect the matching slot when the window opens
	 * and to reject picking the very same instant unless isDuplicando; windowOpened calls getTime
	 * on it in non-diferenciado mode, so it must be non-null there.
	 */
	private Date dataHoraSelecionada = null;
	
	/**
	 * Set to true only by OK after validaCampos passes, and it gates all three result getters.
	 */
	private boolean isOk = false;
	private boolean isDiferenciado = false;
	/**
	 * True only while buscaSalasAtendimento refills the combo; the finally block there resets it.
	 */
	private boolean isAdicionando = false;
	private boolean isDuplicando = false;
	
	/**
	 * Created in the constructor for the caller's room and date; in diferenciado mode validaCampos
	 * replaces it with a new panel built for the typed date.
	 */
	private PanelAgendamento agendaEdicao = null;
	
	private SalaAtendimentoBean salaAtendimento = null;
	private LabelDataAgenda labelDataAgenda = null;
	
	/**
	 * Added to the WEST of the content pane only when apresentarPreAgendamento is true, and filled
	 * by setDadosPreAgendamento.
	 */
	private JPanel panelDados = ComponenteFactory.novoJPanel(new GridBagLayout(), new Dimension(250, 100), new TitledBorder("Dados pré-agendamento"));
	
	public SolicitarDataHoraAgendamento(SalaAtendimentoBean salaAtendimento, boolean isDiferenciado, boolean isDuplicando, 
			Date dataHoraSelecionada, boolean apresentarPreAgendamento) {
		super(Laboratorio.getInstancia());
		setTitle("Requisição");
		this.salaAtendimento = salaAtendimento;
		this.isDiferenciado = isDiferenciado;
		this.isDuplicando = isDuplicando;
		this.dataHoraSelecionada = dataHoraSelecionada;
		// Both the agenda panel and the date navigator are created before montaTela, because
		// montaTela places them in the layout and registers this dialog as the navigator's
		// listener.
		this.agendaEdicao = new PanelAgendamento(new Agendamento(), salaAtendimento, dataHoraSelecionada, false);
		this.labelDataAgenda = new LabelDataAgenda(this, this.dataHoraSelecionada, true, LabelDataAgenda.LABEL_AMBOS);
		
		// Null-safe read of the room's Boolean flag: a null room or a null flag both count as
		// false.
		boolean apresentarContador = this.salaAtendimento != null && this.salaAtendimento.getApresentarContador() != null && this.salaAtendimento.getApresentarContador();
		
		addWindowListener(this);
		// Together with the empty windowClosing, the title-bar close button does nothing, so the
		// dialog closes only through OK or Cancelar.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		// Worked sizes: with the pre-booking panel and the agenda layout the dialog is 570 by 450;
		// in diferenciado mode without the panel it is 320 by 250.
		setSize(320 + (apresentarPreAgendamento ? 250 : 0), 250 + (this.isDiferenciado ? 0 : 200));
		setLocationRelativeTo(Agendamento.getInstancia());
		setResizable(false);
		
		if (!this.isDiferenciado) {
			if (apresentarContador) {
				setTitle("Selecione a posição");
			} else {
				setTitle("Selecione o novo horário");
			}
		} else {
			setTitle("Informe a data diferenciada");
		}
		
		// The combo listener is registered inside montaTela, and buscaSalasAtendimento sets
		// isAdicionando while loading, so the initial selection does not trigger
		// atualizarDadosAgendas.
		montaTela(apresentarPreAgendamento);
		buscaSalasAtendimento(this.salaAtendimento);
	}
	
	/**
	 * Define o texto de observações
	 * @param observacao Texto das observações
	 */
	public void setObservacao(String observacao) {
		// The caret is moved back to 0 so long text is shown from its start rather than scrolled
		// to the end.
		this.areaObservacao.setText(observacao);
		this.areaObservacao.setCaretPosition(0);
	}
	
	/**
	 * Define informações sobre dados do pré-agendamento seguindo o formato:
	 * DATA, HORA E UNIDADE DE ATENDIMENTO, respectivamente.
	 * <br><br>Preenche o painel exibido na lateral esquerda da tela com as informações.
	 * 
	 * @param data Data do pré-agendamento
	 * @param horario Horário do pré-agendamento
	 * @param unidade Unidade de atendimento do pré-agendamento
	 */
	public void setDadosPreAgendamento(String data, String horario, String unidade) {
		JLabel labelData = ComponenteFactory.novoJLabel(data, new Dimension(100, 20));
		JLabel labelHorario = ComponenteFactory.novoJLabel(horario, new Dimension(100, 20));
		JLabel labelUnidade = ComponenteFactory.novoJLabel(unidade, new Dimension(100, 20));
		
		ScreenUtil.setBorda(new Component[]{labelData, labelHorario, labelUnidade}, BorderFactory.createTitledBorder(""));
		
		Insets insetsZero = new Insets(0, 0, 0, 0);
		Insets insetsQuatro = new Insets(0, 0, 4, 0);
		
		// Each caption row has no bottom inset and each value row has a 4-pixel gap below it, so
		// every caption stays close to its value.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.panelDados.add(new JLabel("Data"), c);
		c.gridy++;
		c.insets = insetsQuatro;
		this.panelDados.add(labelData, c);
		c.gridy++;
		c.insets = insetsZero;
		this.panelDados.add(new JLabel("Horário"), c);
		c.gridy++;
		c.insets = insetsQuatro;
		this.panelDados.add(labelHorario, c);
		c.gridy++;
		c.insets = insetsZero;
		this.panelDados.add(new JLabel("Unidade"), c);
		c.gridy++;
		c.insets = insetsQuatro;
		this.panelDados.add(labelUnidade, c);
		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// Filler cell with weighty 1 takes the spare height, which keeps the six rows packed at
		// the top of the panel.
		this.panelDados.add(new JPanel(), c);
	}
	
	/**
	 * Builds one of two layouts: diferenciado gets a combo row, a date field with its search
	 * button, and an hour row; otherwise a combo row, the date navigator and the agenda scroll
	 * pane, which takes the vertical weight. Both then share the observation row and the button
	 * row, placed from wherever c.gridy was left by the branch.
	 */
	private void montaTela(boolean apresentarPreAgendamento) {
		JPanel panelCentral = new JPanel(new GridBagLayout());
		getContentPane().add(panelCentral, BorderLayout.CENTER);
		if (apresentarPreAgendamento) getContentPane().add(this.panelDados, BorderLayout.WEST);
		
		this.scrollAgenda.setViewportView(this.agendaEdicao);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		// A 20-pixel preferred width keeps long room descriptions from widening the dialog; the
		// HORIZONTAL fill then stretches the combo across its three columns.
		this.comboSalaAtendimento.setPreferredSize(new Dimension(20, 20));
		this.comboSalaAtendimento.setMinimumSize(new Dimension(20, 20));
		
		if (this.isDiferenciado) {
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0; c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelCentral.add(this.comboSalaAtendimento, c);
			
			c.gridy++;
			c.gridwidth = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			this.labelData.setDisplayedMnemonic('D');
			this.labelData.setLabelFor(this.textData);
			panelCentral.add(this.labelData, c);
			c.gridx++;
			this.textData.setPreferredSize(new Dimension(100, 20));
			this.textData.setMinimumSize(new Dimension(100, 20));
			panelCentral.add(this.textData, c);
			c.gridx++;
			this.buttonBuscaData.setPreferredSize(new Dimension(20, 20));
			this.buttonBuscaData.setMinimumSize(new Dimension(20, 20));
			Funcoes.imagemPesquisa(this.buttonBuscaData);
			this.buttonBuscaData.setFocusable(false);
			panelCentral.add(this.buttonBuscaData, c);
			
			c.gridx = 0;
			c.gridy++;
			this.labelHora.setDisplayedMnemonic('H');
			this.labelHora.setLabelFor(this.textHora);
			panelCentral.add(this.labelHora, c);
			c.gridx++;
			this.textHora.setPreferredSize(new Dimension(70, 20));
			this.textHora.setMinimumSize(new Dimension(70, 20));
			panelCentral.add(this.textHora, c);
		} else {
			c.gridx = 0; c.gridy = 0;
			c.gridwidth = 3;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelCentral.add(this.comboSalaAtendimento, c);
			
			c.gridy++;
			panelCentral.add(this.labelDataAgenda, c);
			
			c.gridy++;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.BOTH;
			this.scrollAgenda.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.scrollAgenda.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.scrollAgenda.getVerticalScrollBar().setUnitIncrement(5);
			panelCentral.add(this.scrollAgenda, c);
		}
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0;
		// The observation row gets weight 0.3, so in the agenda layout it takes a smaller share of
		// the spare height than the agenda, which has weight 1.
		c.weighty = 0.3;
		this.labelObservacao.setDisplayedMnemonic('b');
		this.labelObservacao.setLabelFor(this.areaObservacao);
		panelCentral.add(this.labelObservacao, c);
		
		c.gridx++;
		c.gridwidth = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		this.scrollObservacao.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.scrollObservacao.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panelCentral.add(this.scrollObservacao, c);
		
		c.gridx = 0;
		c.gridwidth = 3;
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.buttonOK.setMnemonic('O');
		this.buttonCancelar.setMnemonic('C');
		this.panelBotoes.add(this.buttonOK);
		this.panelBotoes.add(this.buttonCancelar);
		panelCentral.add(this.panelBotoes, c);
		
		this.comboSalaAtendimento.addActionListener(this);
		buttonOK.addActionListener(this);
		buttonCancelar.addActionListener(this);
		this.buttonBuscaData.addActionListener(this);
		this.areaObservacao.setLineWrap(true);
		// The navigator is always created in the constructor, so in practice this listener is
		// always registered.
		if (this.labelDataAgenda != null) this.labelDataAgenda.addListener(this);
		
		// F2 in the date field opens the date picker by clicking the search button, which is
		// non-focusable and so is skipped by keyboard navigation.
		this.textData.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonBuscaData.doClick();
				}
			}
		});
		
		Funcoes.montaEnter((JComponent)getContentPane());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches by event source: OK validates and closes, Cancelar asks for confirmation, the
		// search button opens the date picker, and the combo reloads the agenda.
		if (e.getSource() == buttonOK) {
			if (validaCampos()) {
				// The agenda panel is told to stop only after validation passes; on failure the
				// dialog stays open with isOk false.
				if (this.agendaEdicao != null) this.agendaEdicao.pararThread();
				this.isOk = true;
				// Hiding the modal dialog releases the caller blocked in setVisible(true), which
				// can then read the getters.
				setVisible(false);
			} else {
				this.isOk = false;
			}
		} else if (e.getSource() == buttonCancelar) {
			if (this.isAdicionando) {
				// While the room list is being filled, an extra confirmation comes first, and
				// NO_OPTION aborts the cancel.
				if (Funcoes.mensagem(this, "O agendamento será cancelado e a requisição será mantida e liberada para uso fora do agendamento.\n Deseja continuar e cancelar o agendamento?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
					return;
				}
			}
			if (this.agendaEdicao != null) {
				// The answer is stored in Agendamento; 1 equals JOptionPane.NO_OPTION, so
				// answering no leaves the dialog open, and any other answer stops the agenda and
				// closes with isOk false.
				Agendamento.setConfirmaCancelamento(Funcoes.mensagem(this, "A requisição será cancelada. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA));
				if (Agendamento.getConfirmaCancelamento() == 1) {
					setVisible(true);
				} else {
					this.agendaEdicao.pararThread();
					this.isOk = false;
					setVisible(false);
				}
			} else {
				this.isOk = false;
				setVisible(false);
			}
		} else if (e.getSource() == this.buttonBuscaData) {
			Funcoes.mostraData(this.textData, this.buttonBuscaData, (JPanel) this.getContentPane(), true);
		} else if (e.getSource() == this.comboSalaAtendimento) {
			// Events arriving while the combo is being filled are dropped; afterwards only a real
			// SalaAtendimentoBean selection reloads the agenda.
			if (this.isAdicionando) return;
			else if (this.comboSalaAtendimento.getSelectedItem() != null && this.comboSalaAtendimento.getSelectedItem() instanceof SalaAtendimentoBean) {
				atualizarDadosAgendas();
			}
		}
	}
	
	/**
	 * Observação: Atualiza os dados das agendas com base na sala de atendimento selecionada.
	 */
	private void atualizarDadosAgendas(){
		SalaAtendimentoBean sala = (SalaAtendimentoBean) this.comboSalaAtendimento.getSelectedItem();
		configurarAgendas(sala);
		try {
			this.agendaEdicao.buscaAgendamentos(sala, sala.getFilial().getCodigo(), this.labelDataAgenda.getData());
			this.agendaEdicao.revalidate();
			this.agendaEdicao.repaint();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os agendamentos.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Observação: Atualiza os dados das agendas com base na sala de atendimento passada por parâmetro.
	 * @param sala Sala de atendimento usada para configurar as agendas
	 */
	private void configurarAgendas(SalaAtendimentoBean sala) {
		if (sala != null) {
			this.agendaEdicao.setQuantidadeColetadores(sala.getQtdeColetadores());
			this.agendaEdicao.setApresentarContador(sala.getApresentarContador() != null && sala.getApresentarContador());
			this.agendaEdicao.validaDiaSemana(sala, this.labelDataAgenda.getData());
		}
	}
	
	/**
	 * Shows a warning and returns false at the first rule that fails. In agenda mode the order is:
	 * a slot is selected, then hour and date are present and the slot is not blocked, then
	 * capacity, then the maximum number of days ahead, then not in the past (skipped for counter
	 * rooms), then access rights for a diferenciado slot, then not blocked, then not the original
	 * instant unless duplicating.
	 */
	private boolean validaCampos() {
		SalaAtendimentoBean salaAtual = (SalaAtendimentoBean) this.comboSalaAtendimento.getSelectedItem();
		if (!this.isDiferenciado) {
			if (Horario.horarioSelecionado == null) {
				Funcoes.mensagem(this, "Um horário deve ser selecionado na agenda.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			Integer horaSelecionada = Horario.horarioSelecionado.horaInicial;
			Integer minutoSelecionado = Horario.horarioSelecionado.minutoInicial;
			Date dataSelecionada = this.labelDataAgenda.getData();
			
			if (horaSelecionada == null || dataSelecionada == null || Horario.horarioSelecionado.isBloqueado) {
				Funcoes.mensagem(this, "Agendamento não permitido.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else {
				// Combines the navigator's day with the slot's start hour and minute; seconds and
				// milliseconds come unchanged from the navigator's date.
				Calendar calAux = Calendar.getInstance();
				calAux.setTime(dataSelecionada);
				calAux.set(Calendar.HOUR_OF_DAY, horaSelecionada.intValue());
				calAux.set(Calendar.MINUTE, minutoSelecionado.intValue());
				Date dataAux = calAux.getTime();
				
				//Verifica quantidade bloqueada
				Integer qtdeBloqueada = Cliente.getInstancia().getQuantidadeAgendamentos(salaAtual.getCodigo(), dataAux);
				// Capacity example: a slot holding 2 bookings with 1 blocked reported by the
				// server in a room with 3 collectors gives 2 + 1 >= 3, so it is rejected; with 4
				// collectors it would pass.
				if (Horario.horarioSelecionado.getQuantidadeAgendamentos() + qtdeBloqueada.intValue() >= salaAtual.getQtdeColetadores()) {
					Funcoes.mensagem(this, "Não é possível fazer mais agendamentos no horário selecionado.", JOptionPane.WARNING_MESSAGE);
					return false;
				}
				
				// The limit is now plus the configured number of days, keeping the current time of
				// day; a value of 0 or less turns this check off.
				Calendar calMax = Calendar.getInstance();
				Date hoje = new Date();
				calMax.setTime(hoje);
				calMax.add(Calendar.DATE, ParametrosGerais.getQtdeMaxAgendamento());
				if (ParametrosGerais.getQtdeMaxAgendamento() > 0 && dataAux.compareTo(calMax.getTime()) > 0) {
					Funcoes.mensagem(this, "A data selecionada atinge o limite máximo permitido. (Max. "+ParametrosGerais.getQtdeMaxAgendamento()+" dias)", JOptionPane.WARNING_MESSAGE);
					return false;
				}
				
				Calendar aux = Calendar.getInstance();
				aux.setTime(dataSelecionada);
				aux.set(Calendar.HOUR_OF_DAY, horaSelecionada.intValue());
				aux.set(Calendar.MINUTE, minutoSelecionado.intValue());
				
				Date dataCompletaAux = aux.getTime();
				// Boolean.TRUE.equals treats a null counter flag as false, so only rooms that
				// explicitly show the counter may pick a past time.
				if (!Boolean.TRUE.equals(salaAtual.getApresentarContador()) && dataCompletaAux.compareTo(new Date()) < 0) {
					Funcoes.mensagem(this, "A data/hora selecionada é anterior à data atual.", JOptionPane.WARNING_MESSAGE);
					return false;
				} else if (Horario.horarioSelecionado.isHorarioDiferenciado && 
						!Acesso.getAcesso(Agendamento.getModuloIncluirDiferenciado())) {
					Funcoes.mensagem(this, "Não é possível remarcar o agendamento em um horário diferenciado.\n" +
							"O usuário não possui acesso à essa operação.", JOptionPane.WARNING_MESSAGE);
					return false;
				} else if (Horario.horarioSelecionado.isBloqueado) {
					Funcoes.mensagem(this, "Não é possível remarcar o agendamento em um horário bloqueado. ", JOptionPane.WARNING_MESSAGE);
					return false;
				} else if (dataCompletaAux.compareTo(this.dataHoraSelecionada) == 0 && !this.isDuplicando) {
					Funcoes.mensagem(this, "O agendamento não pode ser duplicado no mesmo horário.", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		} else {
			// Diferenciado mode: both fields are required before the combined text is parsed.
			if (Funcoes.textoVazio(this.textData)) {
				Funcoes.mensagem(this, "A data do agendamento deve ser informada.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (Funcoes.textoVazio(this.textHora)) {
				Funcoes.mensagem(this, "A hora do agendamento deve ser informada.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			Date dataAux = Funcoes.getData("dd/MM/yyyy HH:mm", this.textData.getText() + " " + this.textHora.getText());
			// A fresh panel is built for the typed date so that getHorario can find the slot at
			// the typed time; it replaces agendaEdicao, which OK and Cancelar later stop.
			agendaEdicao = new PanelAgendamento(salaAtual, dataAux, true);
			agendaEdicao.atualizaAgendamentos();
			
			// getHorario returns null when the typed time has no slot, and in that case the
			// blocked check is skipped.
			if (agendaEdicao.getHorario(new Time(dataAux.getTime())) != null && agendaEdicao.getHorario(new Time(dataAux.getTime())).isBloqueado) {
				Funcoes.mensagem(this, "O horário informado está bloqueado.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (dataAux.compareTo(new Date()) < 0) {
				Funcoes.mensagem(this, "O horário informado é anterior à data atual.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			// Capacity here counts existing bookings through AgendamentoService for
			// Variaveis.filialPadrao, plus the blocked quantity from the server; any exception is
			// reported and rejects the input.
			try {
				//Verifica quantidade bloqueada
				Integer qtdeBloqueada = Cliente.getInstancia().getQuantidadeAgendamentos(salaAtual.getCodigo(), dataAux);
				AgendamentoService service = new AgendamentoService();
				int qtde = service.getQuantidadeAgendamentosDataHora(Variaveis.filialPadrao, (SalaAtendimentoVO) salaAtual.toVO(), dataAux);
				if (qtde + qtdeBloqueada.intValue() >= salaAtual.getQtdeColetadores()) {
					Funcoes.mensagem(this, "Não é possível fazer mais agendamentos no horário selecionado.", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar se há disponibilidade do horário.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}
			
			if (dataAux.compareTo(this.dataHoraSelecionada) == 0 && !this.isDuplicando) {
				Funcoes.mensagem(this, "O agendamento não pode ser duplicado no mesmo horário.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	public boolean isOk() {
		return isOk;
	}

	/**
	 * Returns null unless the dialog was closed with OK, and the same holds for the other result
	 * getters.
	 */
	public SalaAtendimentoBean getSalaAtendimento() {
		if (this.isOk) {
			return (SalaAtendimentoBean) this.comboSalaAtendimento.getSelectedItem();
		} else {
			return null;
		}
	}
	
	/**
	 * Recomputes the result from the current widgets instead of storing it, so it depends on
	 * Horario.horarioSelecionado still holding the slot that was validated; diferenciado mode
	 * parses the text fields again.
	 */
	public Date getDataHora() {
		if (this.isOk) {
			if (!this.isDiferenciado) {
				Calendar aux = Calendar.getInstance();
				aux.setTime(this.labelDataAgenda.getData());
				aux.set(Calendar.HOUR_OF_DAY, Horario.horarioSelecionado.horaInicial.intValue());
				aux.set(Calendar.MINUTE, Horario.horarioSelecionado.minutoInicial.intValue());
				return aux.getTime();
			} else {
				return Funcoes.getData("dd/MM/yyyy HH:mm", this.textData.getText() + " " + this.textHora.getText());
			}
		} else {
			return null;
		}
	}
	
	public String getObservacao() {
		if (this.isOk) {
			return this.areaObservacao.getText();
		} else {
			return null;
		}
	}

	@Override
	public void retrocederData() {
		Horario.horarioSelecionado = null;
		SalaAtendimentoBean salaAtual = (SalaAtendimentoBean) this.comboSalaAtendimento.getSelectedItem();
		this.labelDataAgenda.setData(Funcoes.subtraiDias(this.labelDataAgenda.getData(), 1));
		this.agendaEdicao.validaDiaSemana(salaAtual, this.labelDataAgenda.getData());
		this.agendaEdicao.buscaAgendamentos(salaAtual, Integer.parseInt(Variaveis.filialPadrao), this.labelDataAgenda.getData());
	}

	@Override
	public void avancarData() {
		Horario.horarioSelecionado = null;
		SalaAtendimentoBean salaAtual = (SalaAtendimentoBean) this.comboSalaAtendimento.getSelectedItem();
		this.labelDataAgenda.setData(Funcoes.somaDias(this.labelDataAgenda.getData(), 1));
		this.agendaEdicao.validaDiaSemana(salaAtual, this.labelDataAgenda.getData());
		this.agendaEdicao.buscaAgendamentos(salaAtual, Integer.parseInt(Variaveis.filialPadrao), this.labelDataAgenda.getData());
	}

	@Override
	public void windowOpened(WindowEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				toFront();
				if (!isDiferenciado) {
					Horario aux = agendaEdicao.getHorario(new Time(dataHoraSelecionada.getTime()));
					if (aux != null) {
						aux.selecionar();
						agendaEdicao.scrollRectToVisible(aux.getBounds());
					}
					ScreenUtil.requisitarFoco(areaObservacao);
				} else {
					ScreenUtil.requisitarFoco(textData);
				}
			}
		});
	}
	
	@Override
	@Deprecated
	public void windowClosing(WindowEvent e) {
	}
	
	@Override
	@Deprecated
	public void windowClosed(WindowEvent e) {
	}
	
	@Override
	@Deprecated
	public void windowIconified(WindowEvent e) {
	}
	
	@Override
	@Deprecated
	public void windowDeiconified(WindowEvent e) {
	}
	
	@Override
	@Deprecated
	public void windowActivated(WindowEvent e) {
	}
	
	@Override
	@Deprecated
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void calendarioSelecionado(LabelDataAgenda source, Date data) {
		Horario.horarioSelecionado = null;
		SalaAtendimentoBean salaAtual = (SalaAtendimentoBean) this.comboSalaAtendimento.getSelectedItem();
		this.labelDataAgenda.setData(data);
		this.agendaEdicao.validaDiaSemana(salaAtual, this.labelDataAgenda.getData());
		this.agendaEdicao.buscaAgendamentos(salaAtual, Integer.parseInt(Variaveis.filialPadrao), this.labelDataAgenda.getData());
	}
	
	/**
	 * Loads the active rooms of the default branch, sorts them by description, adds them all and
	 * selects the one whose code matches salaAtual; if none matches, setSelectedItem(null) leaves
	 * the combo with no selection.
	 */
	private void buscaSalasAtendimento(SalaAtendimentoBean salaAtual) {
		this.isAdicionando = true;
		comboSalaAtendimento.removeAllItems();
		try {
			ArrayList<SalaAtendimentoBean> salas = new ArrayList<>(new SalaAtendimentoService().load(" where fil_codigo = " + 
					Integer.parseInt(Variaveis.filialPadrao) + " and sal_inativa = false"));
			// Descriptions are ordered with String.compareTo, so the order is case-sensitive; a
			// null entry compares as equal to anything.
			Collections.sort(salas, new Comparator<SalaAtendimentoBean>() {
				@Override
				public int compare(SalaAtendimentoBean o1, SalaAtendimentoBean o2) {
					if (o1 != null && o2 != null) {
						return o1.getDescricao().compareTo(o2.getDescricao());
					}
					return 0;
				}
			});
			
			SalaAtendimentoBean auxSelecionada = null;
			if (salas != null && salas.size() > 0) {
				for (SalaAtendimentoBean sala : salas) {
					comboSalaAtendimento.addItem(sala);
					if (sala.getCodigo().intValue() == salaAtual.getCodigo().intValue()) {
						auxSelecionada = sala;
					}
				}
			}
			// The action event fired by this selection arrives while isAdicionando is still true,
			// so the agenda is not reloaded here.
			comboSalaAtendimento.setSelectedItem(auxSelecionada);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar salas de atendimento.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			this.isAdicionando = false;
		}
	}
}
