/*
 * Builds a work order for one sample id. Setters collect patient data and chemistry numbers, then
 * getTextoMensagem writes them as fixed-width fields into a fresh BaseEnvio and frames them. The
 * first line's widths sum to 135 characters and end in LINE; a second line lists each chemistry
 * number as three characters, followed by LINE again. Unset text fields and null dates become
 * blanks, while updateIndicator and pacienteSexo start with defaults and must stay non-null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Especies;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WorkOrderMensagem implements IMensagemEnvio {

	public enum UpdateIndicators {
		NO_UPDATE(" "),
		UPDATE("A");

		public String valor;

		private UpdateIndicators(String valor) {
			this.valor = valor;
		}
	}

	public enum Sexos {
		MASCULINO("M"),
		FEMININO("F"),
		DESCONHECIDO(" ");

		public String valor;

		private Sexos(String valor) {
			this.valor = valor;
		}
	}

	private BaseEnvio base;
	private Tipos tipo;
	private char mt;
	private String sid;
	private List<Integer> chemistryNumbers;
	private UpdateIndicators updateIndicator;
	private String pacienteId;
	private String pacienteNome;
	private Date pacienteNascimento;
	private Sexos pacienteSexo;
	private Date coleta;
	/**
	 * Assigned only in the constructor, so the Species field is always 0000.
	 */
	private Especies especie;

	public WorkOrderMensagem(String sid) {
		this.tipo = Tipos.WORK_ORDER;
		this.especie = Especies.HUMAN;
		base = new BaseEnvio(tipo);
		this.updateIndicator = UpdateIndicators.NO_UPDATE;
		this.pacienteSexo = Sexos.DESCONHECIDO;
		this.sid = sid;
		chemistryNumbers = new ArrayList<Integer>();
	}

	public void addChemistryNumber(int chemistryNumber) {
		chemistryNumbers.add(chemistryNumber);
	}

	public void setUpdateIndicator(UpdateIndicators updateIndicator) {
		this.updateIndicator = updateIndicator;
	}

	public void setPacienteId(String pacienteId) {
		this.pacienteId = pacienteId;
	}

	public void setPacienteNome(String pacienteNome) {
		this.pacienteNome = pacienteNome;
	}

	public void setPacienteNascimento(Date pacienteNascimento) {
		this.pacienteNascimento = pacienteNascimento;
	}

	public void setPacienteSexo(Sexos pacienteSexo) {
		this.pacienteSexo = pacienteSexo;
	}

	public void setColeta(Date coleta) {
		this.coleta = coleta;
	}

	public List<Integer> getChemistryNumbers() {
		// Read-only view over the live list, so later addChemistryNumber calls show through it.
		return Collections.unmodifiableList(chemistryNumbers);
	}

	public String getSid() {
		return sid;
	}

	@Override
	public String getTextoMensagem(char mt) {
		this.mt = mt;
		// Recreated per call so that a resend does not append the fields a second time.
		base = new BaseEnvio(tipo);

		base.addDataEspaco(2);
		// Makes the same call that addDataEspaco(1) makes, so this is one more blank.
		base.addDataItem(1, "");
		base.addDataItem(1, updateIndicator.valor); // UI
		base.addDataEspaco(1); // Blank
		base.addDataItem(14, sid); // Sid
		base.addDataEspaco(20); // Blanks

		base.addDataItem(4, especie.getCodigo()); // Species
		base.addDataEspaco(1); // Blank
		base.addDataItem(14, pacienteId); // Patient ID
		base.addDataEspaco(3); // Blanks
		base.addDataItem(30, pacienteNome); // Patient Name
		base.addDataEspaco(1); // Blank
		// The date patterns are ten, eight and four characters long, matching their field widths.
		base.addDataItem(10, pacienteNascimento == null ? "" : Funcoes.formataData("MM/dd/yyyy", pacienteNascimento)); // Patient DOB
		base.addDataEspaco(1); // Blank
		// A null passed to setPacienteSexo throws NullPointerException here, and so does a null
		// updateIndicator above.
		base.addDataItem(1, pacienteSexo.valor); // Patient Sex
		base.addDataEspaco(1); // Blank
		base.addDataItem(8, coleta == null ? "" : Funcoes.formataData("MM/dd/yy", coleta)); // Collection date
		base.addDataEspaco(1); // Blank
		base.addDataItem(4, coleta == null ? "" : Funcoes.formataData("HHmm", coleta)); // Collection time
		base.addDataEspaco(1); // Blank
		base.addDataItem(6, "");
		base.addDataEspaco(1); // Blank
		base.addDataItem(6, "");
		base.addDataEspaco(1); // Blank
		base.addDataItem(2, AbstractInterfaceamento.LINE);

		// Each number goes through preencheString with '0', width 3 and the same side flag as
		// ESQUERDA. addDataItem then keeps at most three characters, so a formatted value longer
		// than that is cut to its first three. An empty list leaves this line as LINE alone.
		for (int chemistryNumber : chemistryNumbers) {
			base.addDataItem(3, StringUtil.preencheString(String.valueOf(chemistryNumber), 3, '0', 1));
		}
		base.addDataItem(2, AbstractInterfaceamento.LINE);

		return base.getTextoMensagem(mt);
	}

	@Override
	public char getMt() {
		return mt;
	}

	@Override
	public Tipos getTipo() {
		return tipo;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[Sid: " + sid + "; chemistryNumbers: " + StringUtil.implode(chemistryNumbers, ", ") + "]";
	}

}
