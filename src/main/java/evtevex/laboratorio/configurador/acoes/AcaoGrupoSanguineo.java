/*
 * Copies a patient's blood group, Rh factor and DU from an exam result into the paciente table
 * when a result is conferenced. The configuration XML, set through setXML or the configurator
 * dialog, names which result field feeds each of the three columns and optional value conversions.
 * executarAcao checks its parameters and stores the result in the field resultado;
 * getCamposValoresLayout reads that field, so it must run after it is set. atualizaPaciente then
 * writes the accepted values in one update. Every failure leaves its exception in excecaoAcao for
 * getExcecaoAcao.
 */
package evtevex.laboratorio.configurador.acoes;

import evtevex.comum.Conexao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Window;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Esta é a ação que atualiza o grupo sanguíneo.  
 */
public class AcaoGrupoSanguineo extends AbstractAcoes {

	/**
	 * Campos deste exame.
	 */
	private String[] camposExame = null;

	/**
	 * Excecão da ação.
	 */
	private Exception excecaoAcao = null;

	/**
	 * Configuração em XML desta ação. 
	 */
	private String xmlConfiguracao = null;

	/**
	 * Resultado do exame em XML.
	 */
	private String resultado = null;

	/**
	 * Enumeração com os tipos sanguíneos possíveis.
	 */
	private enum TiposSanguineos {

		A("A"),
		B("B"),
		AB("AB"),
		O("O");

		String tipo = "";

		TiposSanguineos(String s) {
			tipo = s;
		}

		public String toString() {
			return tipo;
		}

		/**
		 * Retorna todos os valores possíveis de grupo sanguíneo.
		 * 
		 * @return Array com todos os valores possíveis de grupo sanguíneo.
		 */
		public static String[] getValores() {
			// The array order matches the declaration order A, B, AB, O; it is used only as the
			// list of accepted group values.
			String[] valores = new String[4];
			valores[0] = A.toString();
			valores[1] = B.toString();
			valores[2] = AB.toString();
			valores[3] = O.toString();
			return valores;
		}

	}

	/**
	 * Reads the campoGrupo, campoFator and campoDU sections of the configuration. A section whose
	 * field name is empty or "Não utilizar" is skipped. The field value is looked up in the result
	 * map by its lowercased name. Group and factor values are uppercased, while DU is not. A
	 * conversion replaces a value only when it yields non-empty text. A value is returned only if
	 * it is in the accepted list: a result "a" becomes "A" and goes to pac_grpsangue, while "A1"
	 * is dropped unless a conversion maps it. The map is empty when nothing qualifies.
	 */
	@Override
	public HashMap<String, Object> getCamposValoresLayout() {
		String campoGrupo = StringUtil.getValor(xmlConfiguracao, "campoGrupo");
		String nomeCampoGrupo = StringUtil.getValor(campoGrupo, "campo");
		String campoFator = StringUtil.getValor(xmlConfiguracao, "campoFator");
		String nomeCampoFator = StringUtil.getValor(campoFator, "campo");
		String campoDU = StringUtil.getValor(xmlConfiguracao, "campoDU");
		String nomeCampoDU = StringUtil.getValor(campoDU, "campo");

		HashMap<String, Object> retorno = new HashMap<String, Object>();

		Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(resultado, false);
		String valorGrupo = null, valorFator = null, valorDU = null;

		if (mapaResultado != null) {
			if (!Funcoes.textoVazio(nomeCampoGrupo) 
					&& (!nomeCampoGrupo.equals("Não utilizar"))) {
				Object valor = mapaResultado.get(nomeCampoGrupo.toLowerCase());
				valorGrupo = (valor == null) ? null : valor.toString().toUpperCase();

				String conversoes = StringUtil.getValor(campoGrupo, "conversao");
				if (!Funcoes.textoVazio(conversoes)) {
					String valorConvertido = converterValor(conversoes, valorGrupo);
					if (!Funcoes.textoVazio(valorConvertido)) {
						valorGrupo = valorConvertido;
					}
				}
			}

			if (!Funcoes.textoVazio(nomeCampoFator) 
					&& (!nomeCampoFator.equals("Não utilizar"))) {
				Object valor = mapaResultado.get(nomeCampoFator.toLowerCase());
				valorFator = (valor == null) ? null : valor.toString().toUpperCase();

				String conversoes = StringUtil.getValor(campoFator, "conversao");
				if (!Funcoes.textoVazio(conversoes)) {
					String valorConvertido = converterValor(conversoes, valorFator);
					if (!Funcoes.textoVazio(valorConvertido)) {
						valorFator = valorConvertido;
					}
				}
			}

			if (!Funcoes.textoVazio(nomeCampoDU) 
					&& (!nomeCampoDU.equals("Não utilizar"))) {
				Object valor = mapaResultado.get(nomeCampoDU.toLowerCase());
				valorDU = (valor == null) ? null : valor.toString();
				String conversoes = StringUtil.getValor(campoDU, "conversao");
				if (!Funcoes.textoVazio(conversoes)) {
					String valorConvertido = converterValor(conversoes, valorDU);
					if (!Funcoes.textoVazio(valorConvertido)) {
						valorDU = valorConvertido;
					}
				}
			}
		}

		if (!Funcoes.textoVazio(valorGrupo)
				&& (ArraysUtil.contem(TiposSanguineos.getValores(), valorGrupo))) {
			retorno.put("pac_grpsangue", valorGrupo);
		}

		if (!Funcoes.textoVazio(valorFator)
				&& (ArraysUtil.contem(ValoresRhDU.getValores(), valorFator))) {
			retorno.put("pac_fatorrh", valorFator);
		}

		if (!Funcoes.textoVazio(valorDU)
				&& (ArraysUtil.contem(ValoresRhDU.getValores(), valorDU))) {
			retorno.put("pac_fatordu", valorDU);
		}

		return retorno;
	}

	/**
	 * Este método somente converte o valor passado sob a ótica da conversão do layout.
	 * 
	 * @param xmlConversoes - XML com a configuração do layout desta ação.
	 * @param valorConverter - Valor a ser convertido
	 * @return Valor convertido
	 */
	private String converterValor(String xmlConversoes, String valorConverter) {
		// Scans each "valores" entry and returns the "conversor" of the first one whose "valor"
		// equals the input, ignoring case; for example, valor "a1" with conversor "A" turns "A1"
		// into "A". It returns null when there is no match or the input is null.
		if (!Funcoes.textoVazio(xmlConversoes)) {
			String[] valores = StringUtil.getValores(xmlConversoes, "valores");
			if (valores != null) {
				for (String valorConversao : valores) {
					String original = StringUtil.getValor(valorConversao, "valor");
					String conversor = StringUtil.getValor(valorConversao, "conversor");
					if (original.equalsIgnoreCase(valorConverter)) {
						return conversor;
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean executarAcao(HashMap<String, Object> parametros) {
		// The checks run in order and the first missing item sets excecaoAcao and returns false,
		// so no database work happens without a branch code, a patient code and a result.
		if ((parametros == null) || (parametros.size() == 0)) {
			excecaoAcao = new Exception("Não há informações nos parâmetros do exame.");
			return false;
		}

		Object codigoFilial = parametros.get("codigofilial");
		if ((codigoFilial == null) || Funcoes.textoVazio(codigoFilial.toString())) {
			excecaoAcao = new Exception("O código da filial não foi informado.");
			return false;
		}

		Object codigoPaciente = parametros.get("codigopaciente");
		if ((codigoPaciente == null) || Funcoes.textoVazio(codigoPaciente.toString())) {
			excecaoAcao = new Exception("O código do paciente não foi informado.");
			return false;
		}

		Object resultadoExame = parametros.get("resultadoexame");
		if ((resultadoExame == null) || Funcoes.textoVazio(resultadoExame.toString())) {
			excecaoAcao = new Exception("O resultado do exame não foi informado.");
			return false;
		}

		// This must be assigned before getCamposValoresLayout runs, because that method parses
		// this field rather than the parameters.
		resultado = resultadoExame.toString();

		HashMap<String, Object> valores = getCamposValoresLayout();
		// When no value passes the layout checks, the action counts as successful without touching
		// the database.
		if ((valores != null) && (valores.size() > 0)) {
			return atualizaPaciente(valores, parametros);
		} else {
			return true;
		}
	}

	/**
	 * Este método atualiza o paciente de acordo com o map informado e com os parâmetros passados para o laboratório.
	 * 
	 * @param valores - Map com a configuração dos campos
	 * @param parametros - Parâmetros do laboratório
	 * @return Verdadeiro se a atualização for bem sucedida, falso, caso contrário
	 */
	private boolean atualizaPaciente(HashMap<String, Object> valores, HashMap<String, Object> parametros) {
		// Builds "update paciente set k1 = v1 , k2 = v2 where fil_codigo = ... and pac_codigo =
		// ...". The counter i puts "set" before the first column and a comma before each later
		// one. Each value goes through StringUtil.textoDBEscape.
		StringBuilder buf = new StringBuilder();
		buf.append(" update paciente ");
		int i = 0;
		for (String chave : valores.keySet()) {
			if (i++ > 0) {
				buf.append(" , ");
			} else {
				buf.append(" set ");
			}
			buf.append(chave).append(" = ").append(StringUtil.textoDBEscape(valores.get(chave).toString()));
		}
		String codigoFilial = parametros.get("codigofilial").toString();
		String codigoPaciente = parametros.get("codigopaciente").toString();
		buf.append(" where fil_codigo = ").append(codigoFilial);
		buf.append("   and pac_codigo = ").append(codigoPaciente);

		Statement st = Conexao.getStatement();
		int qtde = 0;
		try {
			qtde = Conexao.executeUpdate(codigoFilial, st, buf.toString());
		} catch (Exception e) {
			excecaoAcao = e;
			return false;
		}
		// Only exactly one updated row counts as success; zero or several rows fall to the error
		// message below. On success Conexao.arquivaSQL is called. If that call throws,
		// Conexao.anulaSQL is tried, any failure of that call is ignored and the first exception
		// is kept.
		if (qtde == 1) {
			try {
				Conexao.arquivaSQL();
				return true;
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) {
				}
				excecaoAcao = e;
				return false;
			}
		} else {
			excecaoAcao = new Exception("O paciente não foi atualizado.");
			return false;
		}
	}

	@Override
	public String getNomeAmigavelAcao() {
		return "Atualizar grupo sanguíneo";
	}

	@Override
	public Exception getExcecaoAcao() {
		return excecaoAcao;
	}

	@Override
	public boolean executarConfigurador(Window pai, String[] camposExame) {
		// The dialog receives the exam fields and the current configuration. Only when it reports
		// OK after setVisible returns does its XML replace the stored configuration, so a
		// cancelled dialog keeps the previous setup.
		ConfiguradorAcaoGrupoSanguineo config = ConfiguradorAcaoGrupoSanguineo.novaInstancia(pai);
		if (config != null) {
			config.setCampos(camposExame);
			config.setXML(xmlConfiguracao);
			config.setVisible(true);
			if (config.getOK()) {
				xmlConfiguracao = config.getXML();
				return true;
			}
		}
		return false;
	}

	@Override
	public String getXML() {
		// Wraps the stored configuration in an acao element, preceded by the internal name in
		// CDATA under the tipo tag.
		StringBuilder xml = new StringBuilder();
		xml.append("<").append(TAG_ACAO).append(">");
		xml.append("<").append(TAG_NOME_INTERNO).append(">").append(StringUtil.preencheCData(getNomeInternoAcao())).append("</").append(TAG_NOME_INTERNO).append(">");
		xml.append(xmlConfiguracao);
		xml.append("</").append(TAG_ACAO).append(">");
		return xml.toString();
	}

	@Override
	public void setXML(String xml) {
		xmlConfiguracao = xml;
	}

	@Override
	public String getNomeInternoAcao() {
		return "acaoGrupoSanguineo";
	}

	@Override
	public TiposEventosAcoes getTipoEvento() {
		return TiposEventosAcoes.CONFERENCIA_RESULTADO;
	}

}
