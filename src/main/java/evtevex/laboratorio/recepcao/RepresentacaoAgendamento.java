/*
 * Draws one scheduling entry as a colored box labeled with the patient's social name or registered
 * name, and lets the user select it by clicking when selection is allowed. The fill color follows
 * the entry's situation code, and the selected panel uses the second color of its pair. Selection
 * is shared through the static agendamentoSelecionado field. Each selection change first clears
 * any selected Horario, then notifies the Agendamento singleton through controlaCampos and
 * repaints. Panels sort by the bean's getDataHora and count as equal when their beans share a
 * codigo.
 */
package evtevex.laboratorio.recepcao;

import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class RepresentacaoAgendamento extends JPanel implements MouseListener, Comparable {
	
	/**
	 * Each color pair is indexed by selection: paintComponent fills with index 1 when this panel
	 * is the selected one and index 0 otherwise.
	 */
	public static final Color[] COR_ABERTO = new Color[]{ScreenUtil.clarearCor(Color.BLUE, 70), ScreenUtil.escurecerCor(Color.BLUE, 70)};
	public static final Color[] COR_ATRASADO = new Color[]{ScreenUtil.clarearCor(Color.RED, 70), ScreenUtil.escurecerCor(Color.RED, 70)};
	public static final Color[] COR_FINALIZADO = new Color[]{new Color(250, 120, 30), new Color(200, 125, 50)};
	public static final Color[] COR_COLETANDO = new Color[]{new Color(0, 170, 0), new Color(0, 100, 0)};
	/**
	 * Shared by every instance, so at most one panel at a time is remembered as selected;
	 * selecionar deselects the previous holder before taking the slot.
	 */
	public static RepresentacaoAgendamento agendamentoSelecionado;
	private AgendamentoBean agendamento;
	private boolean permiteSelecionar = false;
	private Horario horario = null;
	
	private JLabel labelMensagem = new JLabel();
	
	public RepresentacaoAgendamento(AgendamentoBean agendamento, boolean selecionado, boolean permiteSelecionar){
		super();
		this.setName("RepresentacaoAgendamento");
		this.agendamento = agendamento;
		labelMensagem.setName("labelMensagem");
		labelMensagem.setHorizontalAlignment(SwingConstants.CENTER);
		labelMensagem.setFont(getFont().deriveFont(Font.PLAIN, 10f));
		labelMensagem.setForeground(Color.WHITE);

		this.setLayout(new BorderLayout());
		//Adicionando ao Panel Principal
		this.add(labelMensagem, BorderLayout.CENTER);
		
		// Only when selecting is allowed does the panel listen to its own clicks and show a hand
		// cursor; otherwise clicks never change the selection.
		if (permiteSelecionar){
			addMouseListener(this);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		
		setOpaque(true);
		montaRepresentacao();
	}
	
	public void setHorario(Horario horario){
		this.horario = horario;
	}
	
	public Horario getHorario(){
		return horario;
	}
	
	@Override
	public void paint(Graphics g) {
		// Filling the background before painting the children keeps the centered label visible on
		// top of the colored box.
		paintComponent(g);
		super.paintComponents(g);
	}
		
	@Override
	public void paintComponent(Graphics g) {
		
		Color[] cores = new Color[2];
		// Only situations A, T and F choose a color pair.
		if(agendamento.getSituacao().equalsIgnoreCase("A")){ //Aberto
			// An open entry counts as late when its scheduled date/time is before now and its
			// room's apresentarContador is explicitly false; a null flag keeps it open-colored,
			// e.g. an entry scheduled an hour ago in a room with a null flag still uses
			// COR_ABERTO.
			if(agendamento.getDataHoraAgendamento().compareTo(new Date()) < 0 && 
				 agendamento.getSalaAtendimento().getApresentarContador() != null && 
				 !agendamento.getSalaAtendimento().getApresentarContador()){
				cores = COR_ATRASADO;
			}else{
				cores = COR_ABERTO;
			}
		}else if(agendamento.getSituacao().equalsIgnoreCase("T")){ //Tomando
			cores = COR_COLETANDO;
		}else if(agendamento.getSituacao().equalsIgnoreCase("F")){ //Finalizado
			cores = COR_FINALIZADO;
		}
		
		if (agendamentoSelecionado == this) 
			((Graphics2D) g).setColor(cores[1]);
		else
			((Graphics2D) g).setColor(cores[0]);
		
		((Graphics2D) g).fillRect(0, 0, getWidth(), getHeight()); //Background
		((Graphics2D) g).setColor(Color.BLACK);
		((Graphics2D) g).drawRect(0, 0, getWidth(), getHeight());
    }
	
	/**
	 * Atualiza texto da visualização do agendamento
	 */
	public void montaRepresentacao(){
		// With no requisicao the label keeps whatever text it had; otherwise a non-empty social
		// name wins over the registered name.
		if (agendamento.getRequisicao() != null){
			if (!Funcoes.textoVazio(agendamento.getRequisicao().getPaciente().getNomeSocial())) {
				labelMensagem.setText(agendamento.getRequisicao().getPaciente().getNomeSocial());
			} else {
				labelMensagem.setText(agendamento.getRequisicao().getPaciente().getNome());
			}
		}
	}

	/**
	 * @return Retorna a propriedade que identifica o agendamento a que a representação
	 * se refere.
	 */
	public AgendamentoBean getAgendamento() {
		return agendamento;
	}

	/**
	 * @param agendamento Define a propriedade que identifica o agendamento a que a representação
	 * se refere.
	 */
	public void setAgendamento(AgendamentoBean agendamento) {
		this.agendamento = agendamento;
		// Unlike montaRepresentacao, this always sets the registered name and needs a non-null
		// requisicao and paciente.
		labelMensagem.setText(this.agendamento.getRequisicao().getPaciente().getNome());
	}
	
	/**
	 * Seleciona ou deseleciona a representação referente ao agendamento
	 * @param isSelecionado Valor booleano que indica se vai ser selecionado ou deselecionado
	 */
	private void setSelecionado(boolean isSelecionado){
		// Clearing any selected time slot first keeps a time slot and an entry from being selected
		// together.
		if(Horario.horarioSelecionado!=null)
			Horario.horarioSelecionado.desselecionar();
		if (isSelecionado){
			agendamentoSelecionado = this;
		} else {
			agendamentoSelecionado = null;
		}
		// The scheduling screen re-evaluates its fields after every selection change, in either
		// direction.
		Agendamento.getInstancia().controlaCampos();
		repaint();
	}
	
	/**
	 * Seleciona a representação referente ao agendamento
	 */
	public void selecionar(boolean posicionarComponente){
		selecionar();
		// Positioning is deferred onto the event queue so it runs after the current event,
		// including the repaints requested by selecionar, has been handled.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				if (posicionarComponente){
					Agendamento.getInstancia().posicionarAgendamento(RepresentacaoAgendamento.this);
				}
			}
		});
	}
	
	/**
	 * Seleciona a representação referente ao agendamento
	 */
	public void selecionar(){
		// The previous holder is deselected through its own setSelecionado so it repaints in its
		// unselected color.
		if (agendamentoSelecionado != null){
			agendamentoSelecionado.setSelecionado(false);
		}
		setSelecionado(true);
		// The bean is handed to the scheduling screen only when this panel is attached to a time
		// slot that has an agendamento panel.
		if (horario != null && horario.getPanelAgendamento() != null){
			Agendamento.getInstancia().controlaCampos();
			Agendamento.getInstancia().setAgendamentoSelecionado(agendamento);
		}
		repaint();
	}
	
	/**
	 * Deseleciona a representação referente ao agendamento
	 */
	public void desselecionar(){
		setSelecionado(false);
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The check uses equals, which matches on codigo, so clicking any panel for the already
		// selected entry deselects it; otherwise the panel is selected and positioned.
		if (this.equals(agendamentoSelecionado)){
			desselecionar();
		} else {
			selecionar(true);
		}
	}

	@Override
	@Deprecated
	public void mousePressed(MouseEvent e) {}

	@Override
	@Deprecated
	public void mouseReleased(MouseEvent e) {}

	@Override
	@Deprecated
	public void mouseEntered(MouseEvent e) {}

	@Override
	@Deprecated
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public int compareTo(Object o) {
		// Objects of another type compare as equal, returning 0.
		if (!(o instanceof RepresentacaoAgendamento)){
			return 0;
		}
		// Orders panels chronologically by getDataHora, e.g. an entry at 08:00 sorts before one at
		// 09:30.
		return this.agendamento.getDataHora().compareTo(((RepresentacaoAgendamento)o).agendamento.getDataHora());
	}
	
	@Override
	public boolean equals(Object o){
		if (o == null){
			return false;
		}
		if (o instanceof RepresentacaoAgendamento){
			RepresentacaoAgendamento aux = (RepresentacaoAgendamento)o;
			// Panels without a bean never equal anything, not even themselves.
			if (this.getAgendamento() == null || aux.getAgendamento() == null){
				return false;
			}
			// Identity is the bean's codigo compared as int values, so two panels for the same
			// entry are equal even when they are different objects.
			if (this.getAgendamento().getCodigo().intValue() == aux.getAgendamento().getCodigo().intValue()){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
