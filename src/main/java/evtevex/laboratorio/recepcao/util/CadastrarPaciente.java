/*
 * Wraps a Paciente panel in a modal dialog so a patient record can be registered or edited. Each
 * constructor sizes and centers the window and calls defineAcessos on the panel. When given a
 * non-empty branch or code, it passes them to the panel before adding the panel to the content
 * pane. After the dialog closes, the caller reads the outcome through getters that delegate to the
 * panel. With a Frame owner, the title word depends on Variaveis.tipoFilialPadrao; the Dialog
 * constructors use a fixed title.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Paciente;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * Cadastra um paciente.
 */
public class CadastrarPaciente extends JDialog implements DisposeListener {

	/**
	 * Created during field initialization, so it already exists, built with the default branch
	 * type, before any constructor body runs.
	 */
	Paciente paciente = new Paciente(Variaveis.tipoFilialPadrao);

	public CadastrarPaciente(Frame owner, boolean bloqueiaNomePessoa) {
		this(owner, "", "", bloqueiaNomePessoa);
	}
	
	/**
	 * Maps "V" to "animais", "A" to "clientes" and any other value to "pacientes".
	 * tipoFilialPadrao must be non-null, since equals is called on it.
	 */
	private static String tituloJanela() {
		String retorno = "pacientes";
		
		if (Variaveis.tipoFilialPadrao.equals("V")) {
			retorno = "animais";
		} else if (Variaveis.tipoFilialPadrao.equals("A")) {
			retorno = "clientes";
		}
		
		return retorno;
	}

	public CadastrarPaciente(Frame owner, String filial, String codigo, boolean bloqueiaNomePessoa) {
		super(owner, "Cadastro de " + tituloJanela());

		if (owner instanceof Laboratorio) {
			((Laboratorio) owner).addDisposeListener(this);
		}

		this.setModal(true);
		this.getContentPane().setLayout(new BorderLayout());
		
		// When the main window is not maximized, the dialog takes the whole useful area; when it
		// is maximized, the dialog is 20 px smaller in each direction.
		if (Laboratorio.getInstancia().getExtendedState() != javax.swing.JFrame.MAXIMIZED_BOTH) {
			this.setSize(Laboratorio.getAreaUtil());
		} else {
			int width = (int) Laboratorio.getAreaUtil().getWidth() - 20;
			this.setSize(width, (int) Laboratorio.getAreaUtil().getHeight() - 20);
		}
		
		ScreenUtil.centralizar(this);

		// Access rules are set before the branch or patient is loaded.
		paciente.defineAcessos();
		
		if (!Funcoes.textoVazio(filial)) {
			paciente.setFilial(filial);
		}
		
		// An empty code leaves no patient loaded into the panel.
		if (!Funcoes.textoVazio(codigo)) {
			paciente.setPaciente(codigo, bloqueiaNomePessoa);
		}		
		this.getContentPane().add(paciente, BorderLayout.CENTER);
	}

	public CadastrarPaciente(Dialog owner, boolean bloqueiaNomePessoa) {
		this(owner, "", "", bloqueiaNomePessoa);
	}
	
	/**
	 * This owner variant uses a fixed 875x720 size and a fixed title, and does not register as a
	 * dispose listener.
	 */
	public CadastrarPaciente(Dialog owner, String filial, String codigo, boolean bloqueiaNomePessoa) {
		super(owner, "Cadastro de pacientes");

		this.setModal(true);
		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(875, 720);

		ScreenUtil.centralizar(this);

		paciente.defineAcessos();
		
		if (!Funcoes.textoVazio(filial)) {
			paciente.setFilial(filial);
		}
		
		if (!Funcoes.textoVazio(codigo)) {
			paciente.setPaciente(codigo, bloqueiaNomePessoa);
		}		
		this.getContentPane().add(paciente, BorderLayout.CENTER);
	}

	public int getCodigoPaciente() {
		return paciente.getCodigoPaciente();
	}

	public String getCodigoPacienteEdicao() {
		return paciente.getCodigoPacienteEdicao();
	}

	public void setFilial(String filial) {
		paciente.setFilial(filial);
	}

	public boolean getTrocarPaciente() {
		return paciente.getTrocarPaciente();
	}
	
	public ArrayList getListaMedicamentos() {
		return paciente.getListaMedicamentos();
	}
	
	public ArrayList getListaMedicamentosModificados() {
		return paciente.getListaMedicamentosModificados();
	}
}
