/*
 * Factory that builds a Pentra60 for the given parent frame and supplies its display name and
 * communication type. It also builds a sample request from fixed test values and returns a text of
 * serial settings and cable pin pairs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.padroes.abx.ABXStandard;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
	
	@Override
	public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
		return new Pentra60(parent);
	}
	
	@Override
	public String getNomeInterfaceamento() {
		return "Horiba Pentra 60";
	}
	
	/**
	 * Builds the example from fixed values. The name is stripped of accents and cut to 30
	 * characters. Branch, request and tube codes go through preencheZero with their configured
	 * widths and are concatenated into one code. The header, order and footer records come from
	 * ABXStandard.
	 */
	@Override
	public String getEnvioRequisicao() {
		String
		fil_codigo	= "01",
		req_codigo	= "23456789",
		rec_codigo	= "10",
		pac_nome 	= "Paciente Thread Teste",
		pac_idade	= "25",
		pac_sexo	= "M";
		final StringBuilder
		requisicao	= new StringBuilder();
		final int
		max_patient_name_chars  = 30;
		String
		short_name = StringUtil.removerAcentos(pac_nome);
		
		// Example: a 35-character name keeps only its first 30 characters.
		if (short_name.length() > max_patient_name_chars) {
			short_name = short_name.substring(0, max_patient_name_chars);
		}
		
		fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
		final StringBuilder
		codigo = new StringBuilder(fil_codigo);
		
		req_codigo	= Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
		codigo.append(req_codigo);
	
		rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
		codigo.append(rec_codigo);
		
		requisicao.append(ABXStandard.getDefaultHeaderRecord());
		// The joined code is passed both as the first and last argument, and the literal "<EXAME>"
		// fills the exam position.
		requisicao.append(ABXStandard.getDefaultOrderRecord(codigo.toString(), short_name, "", pac_idade, pac_sexo, "<EXAME>", codigo.toString()));
		requisicao.append(ABXStandard.getDefaultFooterRecord());
		
		return requisicao.toString();
	}
	
	@Override
	public String getRetornoRequisicao() {
		return "";
	}
	
	/**
	 * Returns one setting or pin pair per line, separated by "\n", for display as help text.
	 */
	@Override
	public String getSerialInfo() {
		StringBuilder
		info = new StringBuilder();
		
		info.append("-Evtevex-\n");
		info.append("BaudRate: 9600\n");
		info.append("DataBits: 8\n");
		info.append("StopBits: 1\n");
		info.append("Paridade: Nenhuma\n");
		info.append("FlowControl: Software\n");
		
		info.append("Pentra 60 -\n");
		info.append("Cabo:\n");
		info.append("DB9 -> DB25\n");
		info.append("  5  -  7 \n");
		info.append("  3  -  2 \n");
		info.append("  2  -  3 \n");
		
		return info.toString();
	}
	
	@Override
	public int getTipoComunicacao() {
		return 0;
	}
}
