/*
 * Shows a modal 1024x600 scheduling dialog for one requisition, wrapping an Agendamento panel
 * inside a GlassPaneMensagem. The constructor looks up the requisition by branch code and
 * requisition code through RequisicaoService, then hands the result to the panel. If the lookup
 * fails, the error is shown and the panel receives null. Calling controlaAgendamento displays the
 * dialog.
 */
package evtevex.laboratorio.recepcao.requisicao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Agendamento;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class AbrirAgendamento extends JDialog implements DisposeListener, WindowListener {

	private Agendamento agendamento;
	private String situacaoAgendamento = "";
	private GlassPaneMensagem glassPaneMensagem;
	private JPanel panelBotoesDireita = null;

	public AbrirAgendamento(Frame owner, String codigoRequisicao, String codigoFilial) {
		super(owner);
		setName("AbrirAgendamento");
		addWindowListener(this);

		if ((owner != null) && (owner instanceof Laboratorio)) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		addWindowListener(this);

		agendamento = new Agendamento(true, this);

		GlassPaneMensagem panel = new GlassPaneMensagem();
		panel.setLayout(new BorderLayout());
		panel.add(agendamento, BorderLayout.CENTER);
		panel.setName("panel");

		RequisicaoVO requisicao = null;

		// Both codes go through Integer.parseInt, so a null or non-numeric argument throws
		// NumberFormatException before any lookup is made.
		HashMap<String, Object> chave = new HashMap<String, Object>();
		chave.put("fil_codigo", Integer.parseInt(codigoFilial));
		chave.put("req_codigo", Integer.parseInt(codigoRequisicao));

		try {
			// The session flag is switched on only for this lookup. The finally block switches it
			// off again whether the lookup succeeds or throws.
			Conexao.setSessaoConexao(true);
			requisicao = (RequisicaoVO) new RequisicaoService().getVO(chave);
		} catch (ThreadDaoException e2) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n" + e2.getMessage(), e2.getStackTrace());
		} finally {
			Conexao.setSessaoConexao(false);
		}
		// Here requisicao is still null when the lookup threw ThreadDaoException, so the panel
		// must cope with a null requisition.
		agendamento.setRequisicao(requisicao);
		if ((owner != null) && (owner instanceof Laboratorio)) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);

		setSize(1024, 600);
		setLocationRelativeTo(owner);
		setResizable(false);
		// Closing from the title bar does nothing by default, and windowClosing is empty here, so
		// the dialog only goes away when other code hides or disposes it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * The dialog is modal, so this call blocks the caller until the dialog is hidden.
	 */
	public void controlaAgendamento() {
		setVisible(true);
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}
}
