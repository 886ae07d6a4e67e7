/*
 * Collects the extra per-exam data the external lab needs, either from values already known or
 * from a dialog the user fills in. carregaDadosAdicionais fetches the exam's stored XML through
 * DadosAdicionaisService and parses it into an ExameSolucao. It then asks the service for the
 * InfoComplementar list and either writes those values straight through atualizaValores or loads
 * them into the dialog via configurarDadosAdicionais. A true result lets the exam proceed; false
 * means data is still missing or a SQLException occurred.
 */
package evtevex.laboratorio.triagem.externo.exportadores.solucaov2;

import evtevex.comum.Conexao;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.parsers.solucaov2.ExameSolucao;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DadosAdicionaisSolucao extends DadosAdicionaisAlvaro  {

	private DadosAdicionaisService service;
	/**
	 * When true, a non-empty info list is always sent to the dialog for confirmation, even if the
	 * service already reports values; it starts false.
	 */
	boolean isConfirmarDados=false;
	public DadosAdicionaisSolucao() {

		service = new DadosAdicionaisService();
	}
	public boolean carregaDadosAdicionais(String codLabExterno,Registro exa,Registro req){
		List<String> dadosComValores = new ArrayList();
		String exame = exa.getString("exa_codigo");
		String paciente = req.getString("pac_codigo");
		String requisicao = req.getString("req_codigo");
		try {

			String xml = service.getXMLExame(exa, codLabExterno, Conexao.getStatement());
			
			// An exam with no stored XML has nothing to collect and counts as complete.
			if (Funcoes.textoVazio(xml)) {
				return true;
			}

			ExameSolucao exAlvaro = new ExameSolucao(xml);

			List<InfoComplementar> infoComplementares = service.carregaInfoComplementarSolucao(exAlvaro,exa,req);
			if(service.contemValores(infoComplementares) && !(isConfirmarDados && !infoComplementares.isEmpty())) {
				for(InfoComplementar info:infoComplementares) {
					atualizaValores(info.getValor().toString(), info.getTag(), exa, req, dadosComValores);
				}
				return true;
			}
			configurarDadosAdicionais(infoComplementares, exame, requisicao, paciente);

			// Set before showing so it stays true unless code run while the dialog is shown sets
			// it false; closing without confirming then yields false.
			cancelado = true;
			setVisible(true);
			if (cancelado) {
				Funcoes.mensagem(this, "Os dados adicionais do exame  " + exame + " não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
				return false;
			}
			//Verificando se foram preenchidos todos os campos
			for (Component c : panelDados.getComponents()) {
				// Each text field's name is used as the tag its value is stored under. The first
				// empty field returns false, after the fields before it have already been passed
				// to atualizaValores.
				if (c instanceof TTextField) {
					if (Funcoes.textoVazio((TTextField) c)) {
						Funcoes.mensagem(this, "Os dados adicionais do exame  " + exame + " não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}

					String valor = ((TTextField) c).getText();
					String nomeCampo = ((TTextField) c).getName();

					atualizaValores(valor, nomeCampo , exa, req, dadosComValores);	
				}
			}			
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}
