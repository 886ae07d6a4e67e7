package evtevex.laboratorio.recepcao;

import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class Agendamento extends FrmCadPadraoBean implements ActionListener,
		LabelDataAgendaListener, ComponentListener, AdjustmentListener,
		EstornoCaixaListener, CaixaListener {

	/**
	 * Codes are parsed from strings because a literal with a leading zero would be read as octal
	 * in Java. parseLong reads decimal and drops the leading zero, so "0200400120" becomes
	 * 200400120.
	 */
	private static final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200400120");
	private static final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200400121");
	private static final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200400122");
	private static final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200400123");
	private static final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200400124");
	private static final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200400125");
	private static final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200400126");
	private static final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0200400127");
	private static final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200900115");

	private PanelAgendamento agendaEsquerda = new PanelAgendamento(null, null, true);

	private PanelAgendamento agendaDireita = new PanelAgendamento(null, null, true);

	private final ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Exame", "Material" });

	private static Agendamento instancia = null;

	private RequisicaoVO requisicaoSelecionado = null;

	class ConfiguracaoRenderPergunta extends JPanel implements TableCellRenderer, TableCellEditor {

		private int selectedRow = -1;
		private int selectedColumn;
		private DialogDataHoraColeta dataHoraColeta;
		private JButton buttonConfiguracao = new JButton("Pergunta");
		private JPopupMenu menu = null;
		private JMenuItem itemResponder = new JMenuItem("Responder");
		private JMenuItem itemVisualizar = new JMenuItem("Visualizar");
		private boolean isPopupShow = false;

		public ConfiguracaoRenderPergunta(DialogDataHoraColeta dialog) {
			super();
			setName("ConfiguracaoRenderPergunta");
			setOpaque(true);
			this.dataHoraColeta = dialog;
			menu = new JPopupMenu();
			menu.add(itemResponder);
			menu.add(itemVisualizar);
			itemVisualizar.setVisible(true);
			itemResponder.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// mostraPerguntas reports whether the questions ended up answered. Visualizar
					// is offered only in that case.
					boolean isRespondido = dataHoraColeta.mostraPerguntas(selectedRow, false);
					itemVisualizar.setVisible(isRespondido);
				}
			} );
			itemVisualizar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dataHoraColeta.mostraPerguntas(selectedRow, true);
				}
			} );
			buttonConfiguracao.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A second click while the menu is open only clears the flag and does not
					// reopen it. The focus listener keeps the flag in step when the menu closes
					// some other way.
					if (!isPopupShow) {
						Dimension dim = buttonConfiguracao.getPreferredSize();
						// The menu opens at the button's x, 3 pixels above its bottom edge. A
						// preferred height of 25 gives y = 22.
						menu.show(buttonConfiguracao.getParent(), buttonConfiguracao.getX(), dim.height - 3);
						isPopupShow = true;
					} else {
						isPopupShow = false;
					}
				}
			} );
			menu.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					isPopupShow = false;
				}
				@Override
				public void focusGained(FocusEvent e) {
					isPopupShow = true;
				}
			} );

			setLayout(new BorderLayout());
			buttonConfiguracao.setMargin(new Insets(0, 0, 0, 0));
			add(buttonConfiguracao, BorderLayout.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// selectedRow keeps the row of the latest render or edit call. The menu actions act on
			// that row, so it must be set before the button is returned.
			selectedRow = row;
			if (verificaPergunta(row)) {
				return buttonConfiguracao;
			}
			return null;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {

			selectedRow = row;
			if (verificaPergunta(row)) {
				return buttonConfiguracao;
			}
			return null;
		}

		private boolean verificaPergunta(int row) {
			// Column 10 of modeloExameReq holds the DadosExames. A null entry or empty perguntas
			// gives no button for the row.
			DadosExames dadoExame = (DadosExames) dataHoraColeta.modeloExameReq.getValueAt(row, 10);
			if (dadoExame != null && !Funcoes.textoVazio(dadoExame.getPerguntas())) {
				// Rendering also sets whether Visualizar shows: only when the exam already has an
				// answer.
				itemVisualizar.setVisible(!Funcoes.textoVazio(dadoExame.getRespostaPergunta()));
				return true;
			}
			return false;
		}
		/**
		 * No listeners are kept, so stopping or canceling an edit raises no editing events. The
		 * button handles its own clicks.
		 */
		@Override
		public void addCellEditorListener(CellEditorListener arg0) {

		}

		@Override
		@Deprecated
		public void cancelCellEditing() {
		}

		@Override
		@Deprecated
		public Object getCellEditorValue() {
			return null;
		}

		/**
		 * Every cell accepts editing, so a click reaches the button instead of only selecting the
		 * row.
		 */
		@Override
		public boolean isCellEditable(EventObject arg0) {
			return true;
		}

		@Override
		@Deprecated
		public void removeCellEditorListener(CellEditorListener arg0) {

		}

		@Override
		public boolean shouldSelectCell(EventObject arg0) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			return true;
		}
	}

	/**
	 * Holds per-exam collection data for a requisição: material, jejum and diurese times, valume
	 * and the exam's DadosExames.
	 */
	private class DadosAdicionais {
		private int filial;
		private int requisicao;
		private String exame;
		private int materialcoletado;
		private String tempoJejum;
		private String tempoDiurese;
		private double valume;
		private DadosExames dadosExames;

		public DadosExames getDadosExames() {
			return dadosExames;
		}
		public void setDadosExames(DadosExames dadosExames) {
			this.dadosExames = dadosExames;
		}
		public double getValume() {
			return valume;
		}
		public void setValume(double valume) {
			this.valume = valume;
		}
		public String getTempoDiurese() {
			return tempoDiurese;
		}
		public void setTempoDiurese(String tempoDiurese) {
			this.tempoDiurese = tempoDiurese;
		}
		public String getTempoJejum() {
			return tempoJejum;
		}
		public void setTempoJejum(String tempoJejum) {
			this.tempoJejum = tempoJejum;
		}
		public int getFilial() {
			return filial;
		}
		public void setFilial(int filial) {
			this.filial = filial;
		}
		public int getRequisicao() {
			return requisicao;
		}
		public void setRequisicao(int requisicao) {
			this.requisicao = requisicao;
		}
		public String getExame() {
			return exame;
		}
		public void setExame(String exame) {
			this.exame = exame;
		}
		public int getMaterialcoletado() {
			return materialcoletado;
		}
		public void setMaterialcoletado(int materialcoletado) {
			this.materialcoletado = materialcoletado;
		}
	}

	 class RendererExame extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

			// DefaultTableCellRenderer hands back the same component for every cell. Each branch
			// therefore sets a background, so one cell's colour never carries over to the next.
			Component comp = super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
			if (modeloExames.getRowCount() > 0) {
				// Column 3 must hold the row's ExameRequisicaoVO, past the three headed columns.
				// Its situacao must be non-null, since equals is called on it.
				ExameRequisicaoVO exame = (ExameRequisicaoVO) modeloExames.getValueAt(row, 3);
				String situacao = exame.getSituacao();
				boolean cortesia = exame.getDataCortesia() != null;
				boolean materialExterno = exame.getMaterialExterno() != null && exame.getMaterialExterno();
				boolean naoFaturar = exame.getNaoFaturar() != null && exame.getNaoFaturar();
				// Order sets precedence: material externo, then cortesia, then situacao "A", then
				// naoFaturar. A null Boolean counts as false. Recoleta, repetição and falta
				// colours show only on unselected rows.
				if (isSelected) {
					if (materialExterno) {
						setBackground(Tipos.COR_MATERIAL_EXTERNO_SELECIONADO);
					} else if (cortesia) {
						setBackground(ScreenUtil.escurecerCor(Color.cyan, 50));
					} else if (situacao.equals("A")) {
						setBackground(ScreenUtil.escurecerCor(Tipos.COR_APENAS_FATURAMENTO[0], 20));
					} else if (naoFaturar) {
						setBackground(table.getSelectionBackground());
						// naoFaturar rows keep the normal background and are marked only by
						// underlined text.
						setText("<html><u>" + getText() + "</u></html>");
					} else {
						setBackground(table.getSelectionBackground());
					}
				} else {
					if (materialExterno) {
						setBackground(Tipos.COR_MATERIAL_EXTERNO);
					}  else if (cortesia) {
						setBackground(Color.cyan);
					} else if (situacao.equals("A")) {
						setBackground(Tipos.COR_APENAS_FATURAMENTO[0]);
					} else if (naoFaturar) {
						setBackground(table.getBackground());
						setText("<html><u>" + getText() + "</u></html>");
					} else if (situacao.equals("R")) {
						setBackground(Tipos.COR_RECOLETA[0]);
					} else if (situacao.equals("O")) {
						setBackground(Tipos.COR_REPETICAO[0]);
					} else if (situacao.equals("F")) {
						setBackground(Tipos.COR_FALTA_MATERIAL[0]);
					} else {
						setBackground(table.getBackground());
					}
				}
				// Urgent exams are red even when situacao is "A", which would otherwise use white
				// text.
				if (exame.getUrgente() != null && exame.getUrgente()) {
					setForeground(Color.RED);
				} else if (situacao.equals("A")) {
					setForeground(Color.WHITE);
				} else {
					setForeground(table.getForeground());
				}
			}
			return comp;
		}
	}

	public void desselecionarTodosAgendamentos() {
		if (agendaEsquerda != null) {
			agendaEsquerda.desselecionarTodosAgendamentos();
		}
		if (agendaDireita != null) {
			agendaDireita.desselecionarTodosAgendamentos();
		}
	}

	public static Agendamento getInstancia() {
		return instancia;
	}

	public void selecionarAgendamento(RepresentacaoAgendamento agendamento) {
		// A null representation or one without an AgendamentoBean is ignored.
		if (agendamento == null) {
			return;
		}
		AgendamentoBean beanAux = agendamento.getAgendamento();
		if (beanAux != null) {
			boolean localizado  = false;
			RepresentacaoAgendamento aux;
			Collection<RepresentacaoAgendamento> agendamentos = agendaEsquerda.getAgendamentos();
			// The left panel is searched first, then the right one only if nothing matched. Only
			// the first equal AgendamentoBean is selected.
			for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
				aux = iterator.next();
				if (beanAux.equals(aux.getAgendamento())) {
					aux.selecionar();
					localizado = true;
					break;
				}
			}
			if (!localizado) {
				agendamentos = agendaDireita.getAgendamentos();
				for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
					aux = iterator.next();
					if (beanAux.equals(aux.getAgendamento())) {
						aux.selecionar();
						localizado = true;
						break;
					}
				}
			}
		}
	}

	public RequisicaoVO getRequisicao() {
		return requisicaoSelecionado;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		requisicaoSelecionado = requisicao;
	}

	public void posicionarAgendamento(RepresentacaoAgendamento agendamento) {
		if (agendamento == null) {
			return;
		}
		AgendamentoBean beanAux = agendamento.getAgendamento();
		if (beanAux != null) {
			boolean localizado  = false;
			RepresentacaoAgendamento aux;
			Collection<RepresentacaoAgendamento> agendamentos = agendaEsquerda.getAgendamentos();
			for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
				aux = iterator.next();
				if (beanAux.equals(aux.getAgendamento())) {
					// The match only decides which panel scrolls. The rectangle comes from the
					// horario of the representation passed in, not from the matched element.
					agendaEsquerda.scrollRectToVisible(agendamento.getHorario().getBounds());
					localizado = true;
					break;
				}
			}
			if (!localizado) {
				agendamentos = agendaDireita.getAgendamentos();
				for (Iterator<RepresentacaoAgendamento> iterator = agendamentos.iterator(); iterator.hasNext();) {
					aux = iterator.next();
					if (beanAux.equals(aux.getAgendamento())) {
						agendaDireita.scrollRectToVisible(agendamento.getHorario().getBounds());
						localizado = true;
						break;
					}
				}
			}
		}
	}

	@Override
	public Registro getDadosPagador() {
		return null;
	}

	@Override
	public void valorEstornado(double valor) { }

	@Override
	public void repasseEstornado(DadosConvenios repasse) { }

	/**
	 * These getters expose the access codes above so other screens can check the same permissions.
	 */
	public static long getModuloAlterarDescontoPago() {
		return ACESSO_ALTERAR_DESCONTO;
	}

	public static long getAlterarAcrescimoPago() {
		return ACESSO_ALTERAR_ACRESCIMO;
	}

	public static long getMovimentarCaixa() {
		return ACESSO_MOVIMENTAR_CAIXA;
	}

	public static long getAlterarDataCaixa() {
		return ACESSO_ALTERAR_DATA_CAIXA;
	}

	public static long getAlterarContaCaixa() {
		return ACESSO_ALTERAR_CONTA_CAIXA;
	}

	public static long getEstornarPagamento() {
		return ACESSO_ESTORNAR_PAGAMENTO;
	}

	public static long getEstornarRepasseConvenio() {
		return ACESSO_ESTORNO_REPASSE_CAIXA;
	}

	public static long getNaoMovimentarCaixaSemPagamento() {
		return ACESSO_MOVIMENTAR_SEM_PAGAMENTO;
	}

	public static long getSalvarSemPagador() {
		return ACESSO_SALVAR_SEM_PAGADOR;
	}
}
