/*
 * Modal dialog that hosts a Paciente panel, built for Variaveis.tipoFilialPadrao, for creating or
 * editing a patient. The constructor applies the branch and patient code only when they are
 * non-empty. The public methods pass straight through to the panel.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Janela de atualização do paciente.
 */
public class AtualizacaoPaciente extends JDialog implements DisposeListener {

	/** altura padrão da tela. */
	private static final int ALTURA_PADRAO_TELA = 720;

	/** paciente. */
	private Paciente paciente;
	
	/**
	 * Construtor da janela.
	 * @param parent janela pai.
	 * @param filial filial do paciente.
	 * @param codigo código do paciente a editar.
	 */
	public AtualizacaoPaciente(Frame parent, String filial, String codigo) {
		super(parent, "Cadastro de pacientes");
		// With a Laboratorio parent, the dialog registers as one of its dispose listeners.
		if (parent instanceof Laboratorio) {
			((Laboratorio)parent).addDisposeListener(this);
		}		
		this.setModal(true);
		getContentPane().setLayout(new BorderLayout());		
		setSize(1010, ALTURA_PADRAO_TELA);
		ScreenUtil.centralizar(this);		
		paciente = new Paciente(Variaveis.tipoFilialPadrao);
		// Access rules are set before any branch or patient is loaded into the panel.
		paciente.defineAcessos();
		if (!Funcoes.textoVazio(filial)) {
			paciente.setFilial(filial);
		}
		if (!Funcoes.textoVazio(codigo)) {
			// The same code is both loaded and kept as the code being edited. With an empty code,
			// the panel starts without a patient.
			paciente.setPaciente(codigo, false);
			paciente.setCodigoPacienteEdicao(codigo);
		}
		getContentPane().add(paciente, BorderLayout.CENTER);
		setLocationRelativeTo(parent);
	}
	
	public int getCodigoPaciente() {
		return paciente.getCodigoPaciente();
	}	
	
	public void setFilial(String filial) {
		paciente.setFilial(filial);
	}

	/**
	 * Reports the panel's own flag, so callers read it after the modal dialog closes.
	 */
	public boolean isAtualizado() {
		return paciente.isAtualizado();
	}

	public void setCodigoPacienteEdicao(String codigoPacienteEdicao) {
		paciente.setCodigoPacienteEdicao(codigoPacienteEdicao);
	}
}
