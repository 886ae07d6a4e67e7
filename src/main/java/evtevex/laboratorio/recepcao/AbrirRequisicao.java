/*
 * A modal dialog that hosts a Requisicao panel in one of four modes: a history snapshot, one
 * loaded requisition, several requisitions in left-side tabs, or a new requisition with optional
 * scheduling state. Each constructor builds the main Requisicao and registers the dialog as its
 * own window listener. When the owner is a Laboratorio, it also registers as that owner's dispose
 * listener, then fixes size and modality. Callers choose the mode with setXml, setRequisicao or
 * novaRequisicao, each of which adds the panel to the content pane. windowOpened then clears the
 * panel for new requisitions.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.recepcao.RequisicaoLogBean;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class AbrirRequisicao
				extends JDialog implements DisposeListener, WindowListener {
	public Requisicao requisicao;
	/**
	 * Filled only by setRequisicao when extra codes are given, holding one Requisicao per extra
	 * tab in the order of the codes.
	 */
	public ArrayList<Requisicao> multiguias = null;
	/**
	 * Read in windowOpened; only the two scheduling constructors set it from an argument.
	 */
	private boolean isNovaRequisicao = false;
	/**
	 * Empty unless a scheduling constructor stored a value; setRequisicao reuses it for every
	 * extra tab.
	 */
	private String situacaoAgendamento = "";
	/**
	 * Created only in the multi-code branch of setRequisicao.
	 */
	private JTabbedPane tabbedPane = null;
	private GlassPaneMensagem glassPaneMensagem;

	/**
	 * Builds the history-view dialog: the flag goes to the Requisicao and the given glass pane is
	 * installed, but no content is added here.
	 */
	public AbrirRequisicao(Frame owner, GlassPaneMensagem glassPaneMensagem,
					boolean isHistoricoRequisicao) {
		super(owner);
		addWindowListener(this);
		this.glassPaneMensagem = glassPaneMensagem;
		setGlassPane(glassPaneMensagem);
		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		requisicao = new Requisicao(Variaveis.tipoFilialPadrao,isHistoricoRequisicao);
		addWindowListener(this);
		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		setSize(1024, 600);
		setLocationRelativeTo(owner);
		setResizable(false);
		// With DO_NOTHING_ON_CLOSE and an empty windowClosing, the title-bar close button does
		// nothing from this class.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.requisicao.setFecharAoSalvar(true);
		this.requisicao.defineAcessos();

	}
	/**
	 * Loads an existing requisition through setRequisicao with no extra codes, so it always uses
	 * the single-panel layout.
	 */
	public AbrirRequisicao(Frame owner, String filial, String codigoRequisicao) {
		super(owner);
		isNovaRequisicao = false;

		requisicao = new Requisicao(Variaveis.tipoFilialPadrao);
		Integer[] multiguias = { Integer.valueOf(codigoRequisicao) };

		addWindowListener(this);
		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		setSize(760, 600);
		setLocationRelativeTo(owner);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.requisicao.setFecharAoSalvar(true);
		this.requisicao.defineAcessos();
		setRequisicao(filial, codigoRequisicao, null);
		if (!Funcoes.textoVazio(situacaoAgendamento)) {
			this.requisicao.setRequisicaoAgendamento(true,
							situacaoAgendamento);
		}

	}
	/**
	 * Builds a scheduling dialog without a glass pane; the Requisicao receives true plus
	 * dataAgendamento.
	 */
	public AbrirRequisicao(Frame owner, boolean isNovaRequisicao,
					String situacaoAgendamento, Date dataAgendamento) {
		super(owner);
		this.isNovaRequisicao = isNovaRequisicao;
		this.situacaoAgendamento = situacaoAgendamento;

		requisicao = new Requisicao(Variaveis.tipoFilialPadrao,true,dataAgendamento);
		addWindowListener(this);
		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		setSize(760, 600);
		setLocationRelativeTo(owner);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.requisicao.setFecharAoSalvar(true);
		this.requisicao.defineAcessos();

		// Scheduling state is applied only when Funcoes.textoVazio reports the situation as
		// non-empty.
		if (!Funcoes.textoVazio(situacaoAgendamento)) {
			this.requisicao.setRequisicaoAgendamento(true,
					situacaoAgendamento);
		}

	}

	/**
	 * Does the same work as the previous constructor but also installs the glass pane and uses a
	 * larger 876x730 window.
	 */
	public AbrirRequisicao(Frame owner, GlassPaneMensagem glassPaneMensagem,
					boolean isNovaRequisicao, String situacaoAgendamento,Date dataAgendamento) {
		super(owner);

		this.isNovaRequisicao = isNovaRequisicao;
		this.situacaoAgendamento = situacaoAgendamento;
		addWindowListener(this);
		this.glassPaneMensagem = glassPaneMensagem;
		setGlassPane(glassPaneMensagem);
		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		requisicao = new Requisicao(Variaveis.tipoFilialPadrao,true,dataAgendamento);
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		setSize(876, 730);
		setLocationRelativeTo(owner);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.requisicao.setFecharAoSalvar(true);
		this.requisicao.defineAcessos();
		if (!Funcoes.textoVazio(situacaoAgendamento)) {
			requisicao.setRequisicaoAgendamento(true, situacaoAgendamento);
		}
	}

    public void setXml(RequisicaoLogBean bean){
        requisicao.carregarHistoricoRequisicao(bean);
        // The title joins the requisition, "s" and the supplement number, then the time;
        // requisition 123 with supplement 2 gives "Requisição: 123s2 - " followed by the date in
        // dd/MM/yyyy HH:mm.
        setTitle("Histórico de alteração - Requisição: " + bean.getRequisicao() +
                "s" + bean.getNrSuplemento() +
                " - " + Funcoes.formataData("dd/MM/yyyy HH:mm",bean.getDataHora()));
        getContentPane().add(requisicao, BorderLayout.CENTER);
    }

	/**
	 * Returns the panel's search result value, or null when there is no panel.
	 */
	public String getCodigoRequisicao() {
		if (requisicao != null) {
			return requisicao.getRetornoParaPesquisa();
		}
		return null;
	}

	/**
	 * Loads the main requisition only when both filial and code are non-null. With no extra codes
	 * the panel goes straight into the content pane. Otherwise it becomes the first tab, labelled
	 * codigoRequisicao; for example, code "10" with extras {11, 12} gives tabs 10, 11 and 12.
	 */
	public void setRequisicao(String filial, String codigoRequisicao,
					Integer[] codigosMultiguias) {
		if (requisicao != null) {
			if (filial != null && codigoRequisicao != null) {
				requisicao.buscaDadosRequisicao(filial, codigoRequisicao, true);
			}

			if (codigosMultiguias == null || codigosMultiguias.length == 0) {
				setTitle("Editando requisição");
				getContentPane().add(requisicao, BorderLayout.CENTER);
			} else {
				setTitle("Editando requisições");
				tabbedPane = new JTabbedPane(SwingConstants.LEFT);
				tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
				// These client properties ask the look and feel for leading-aligned, rotated tab
				// labels; a look and feel that ignores them draws ordinary tabs.
				tabbedPane.putClientProperty("JTabbedPane.tabAlignment",
						SwingConstants.LEADING);
				tabbedPane.putClientProperty("JTabbedPane.tabRotation", "left");

				JPanel panel = new JPanel(new BorderLayout());
				panel.add(requisicao, BorderLayout.CENTER);
				tabbedPane.addTab(codigoRequisicao, panel);
			}
		}

		// Each extra code gets its own Requisicao, configured like the main one and loaded with
		// the same filial, but through the five-argument load with two extra false flags.
		if (codigosMultiguias != null && codigosMultiguias.length > 0) {
			this.multiguias = new ArrayList<Requisicao>();
			Requisicao aux;
			for (int i = 0; i < codigosMultiguias.length; i++) {
				aux = new Requisicao(Variaveis.tipoFilialPadrao);
				aux.defineAcessos();
                aux.setFecharAoSalvar(true);
				// Every extra tab gets this dialog's situacaoAgendamento, applied only when a
				// constructor stored a non-empty value.
				if (!Funcoes.textoVazio(situacaoAgendamento)) {
					aux.setRequisicaoAgendamento(true, situacaoAgendamento);
				}
				aux.buscaDadosRequisicao(filial,
						codigosMultiguias[i].toString(), true, false, false);

				JPanel panel = new JPanel(new BorderLayout());
				panel.add(aux, BorderLayout.CENTER);
				tabbedPane.addTab(codigosMultiguias[i].toString(), panel);

				multiguias.add(aux);
			}

			// Added after the loop so every tab is already present when the pane enters the
			// dialog.
			getContentPane().add(tabbedPane, BorderLayout.CENTER);
		}
	}

	public Requisicao getRequisicao() {
		return requisicao;
	}

	/**
	 * Only adds the panel and sets the title; the data reset happens in windowOpened.
	 */
	public void novaRequisicao() {
		if (requisicao != null) {
			setTitle("Criando requisição");
			getContentPane().add(requisicao, BorderLayout.CENTER);
		}
	}

	/**
	 * Empty WindowListener callbacks; the dialog reacts only to windowOpened.
	 */
	@Deprecated
	public void windowClosing(WindowEvent e) {
	}

	@Deprecated
	public void windowClosed(WindowEvent e) {
	}

	@Deprecated
	public void windowIconified(WindowEvent e) {
	}

	@Deprecated
	public void windowDeiconified(WindowEvent e) {
	}

	@Deprecated
	public void windowActivated(WindowEvent e) {
	}

	@Deprecated
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Swing fires windowOpened once, the first time the window becomes visible, so novo() runs at
	 * most once and only for new requisitions.
	 */
	public void windowOpened(WindowEvent e) {
		if (requisicao != null) {
			if (isNovaRequisicao) {
				requisicao.novo();
			}
		}
	}

}
