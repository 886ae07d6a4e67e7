/*
 * Collects extra data for exams whose external-lab XML is in the HPardini format and stores it on
 * the exam and requisition records. carregaAdicionais walks the requisition's "listaexames" and
 * replaces an exam by the items of its own nested "listaexames" when it has any. For each item,
 * carregaDadosAdicionais reads the XML from examematcoletalabexterno, builds the InfoComplementar
 * list through DadosAdicionaisService and may show the inherited modal dialog. The typed values
 * then go to exr_volumediurese, req_altura, req_peso and an "infoComp" map on the exam.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.service.exportadores.DadosAdicionaisService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class DadosAdicionaisSolucao extends DadosAdicionaisHPardini {

	private DadosAdicionaisService service =  new DadosAdicionaisService();
	/**
	 * Configura a tela de Dados Adicionais conforme o campos recebidos por parâmetros
	 * @param dados - Lista de campos a ser configurado na tela
	 */
	@Override
	public void configurarDadosAdicionais(List<InfoComplementar> dados, String exame, String requisicao, String paciente) {
		// Reuses the inherited panels and labels but builds only two columns per row, with no unit
		// label, and leaves every field empty, so the user types each value.
		GridBagConstraints c = new GridBagConstraints();
		labelExame.setText("Exame: " + exame);
		labelRequisicao.setText("Requisição:" + requisicao + " - " + paciente);
		panelExame.removeAll();
		panelExame.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		panelExame.add(labelRequisicao, c);
		c.gridy++;
		panelExame.add(labelExame, c);
		panelDados.removeAll();
		panelDados.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		int i = 0;
		for (InfoComplementar info : dados) {
			JLabel labelDado = new JLabel(info.getNome());
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			panelDados.add(labelDado, c);
			TTextField editDado;
			// Exact, case-sensitive match: only "VolumeDiurese" gets the short volume field and
			// the millilitre hint; every other tag gets novoTTextField(15, 3).
			if (info.getTag().equals("VolumeDiurese")) {
				editDado = ComponenteFactory.novoTTextField(4, 1);
				editDado.setToolTipText("O volume deve ser informado em mililitros.");
			} else {
				editDado = ComponenteFactory.novoTTextField(15, 3);
			}
			editDado.setPreferredSize(new Dimension(100, 20)); //Evitar um tamanho maior desnecessário
			editDado.setName(info.getTag());
			c.gridx = 1;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelDados.add(editDado, c);
			// Advanced after each row so the next label and field go on the line below.
			c.gridy = i + 1;
			if (i == 0) {
				ScreenUtil.requisitarFoco(editDado);
			}
			i++;
		}
		setLocationRelativeTo(getParent());
		pack();
	}

	/**
	 * Busca os dados complementares do XML, confirma com o usuário e por fim salva as informações adicionais no exame
	 * @param exame - Código do exame
	 * @param material - Código do material
	 * @param codLabExterno - Código do laboratório externo utilizado
	 * @param st - Conexão utilizada
	 * @param exa - Dados do exame utilizado para o reconhecimento de um cadastro no XML
	 * @param requisicao - Dados da requisição para o reconhecimento do paciente no XML
	 * @return false caso ocorra algum erro ou faltem dados e true caso contrário.
	 */
	public boolean carregaDadosAdicionais(String exame, String material, String codLabExterno, Statement st, Registro exa, Registro requisicao, boolean isConfirmarDados) {
		// The branch and lab come from Variaveis.filialPadrao and codLabExterno; material and lab
		// pass through literal, and the exam code is quoted with the same quote doubling inline.
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select ele_xmllabexterno from examematcoletalabexterno");
			sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao).append(" and lae_codigo = ").append(literal(codLabExterno));
			sql.append(" and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("'").append(" and mco_codigo = ").append(literal(material));
			sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
			ResultSet rs = Conexao.executeQuery(st, sql.toString());
			// No row or an empty XML means nothing to collect, which counts as success.
			if (!rs.next()) {
				return true;
			}
			String xml = rs.getString("ele_xmllabexterno");
			if (Funcoes.textoVazio(xml)) {
				return true;
			}
			ExameHPardini exHPardini = ExameHPardini.novaInstancia(xml);
			Map<String, String> dadosValor = new HashMap<String, String>();
			List<InfoComplementar> infoComplementares = service.carregaInfoComplementar(exHPardini, exa, requisicao);
			float volume = Funcoes.textoVazio(exa.getString("exr_volumediurese")) ? 0 : Float.valueOf(exa.getString("exr_volumediurese"));
			String peso = requisicao.getString("req_peso");
			String altura =  requisicao.getString("req_altura");
			// The dialog opens when service.contemValores reports values or confirmation is
			// requested; otherwise dadosValor stays empty and the exam gets an empty infoComp map.
			if (service.contemValores(infoComplementares) || isConfirmarDados) {
				configurarDadosAdicionais(infoComplementares, exame, requisicao.getString("req_codigo"), requisicao.getString("pac_codigo"));
				setVisible(true);
				for (Component c : panelDados.getComponents()) {
					if (!(c instanceof TTextField)) {
						continue;
					}
					TTextField textField = (TTextField) c;
					// Any blank field, which includes a closed dialog, shows an information
					// message and fails the exam.
					if (Funcoes.textoVazio(textField)) {
						Funcoes.mensagem(this, "O exame " + exame + " possui dados adicionais que não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}
					dadosValor.put(textField.getName(), textField.getText());
				}
			}
			Map<String, String> infoComp = new HashMap<String, String>();
			// VolumeDiurese goes only to exr_volumediurese and is left out of infoComp. Altura and
			// Peso, matched ignoring case, go both into infoComp and into the requisition.
			for (String key : dadosValor.keySet()) {
				if (key.equalsIgnoreCase("VolumeDiurese") && dadosValor.get("VolumeDiurese") != null) {
					exa.setValor("exr_volumediurese", dadosValor.get("VolumeDiurese"));
					continue;
				}
				if (dadosValor.get(key) != null) {
					infoComp.put(key, dadosValor.get(key));
					if (key.equalsIgnoreCase("Altura")){
						requisicao.setValor("req_altura", dadosValor.get(key));
					}else if (key.equalsIgnoreCase("Peso")){
						requisicao.setValor("req_peso", dadosValor.get(key));
					} 
				}
			}
			// Replaces any map set earlier on this exam record.
			exa.setValor("infoComp", infoComp);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an SQL string literal with single quotes doubled, so O'X becomes 'O''X'; null
	 * becomes the bare keyword null.
	 */
	private static String literal(String valor) {
		if (valor == null) {
			return "null";
		}
		return "'" + valor.replace("'", "''") + "'";
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.size() == 0) {
			return true;
		}
		Statement st = Conexao.getStatement();
		for (Registro r : exames) {
			// Nested items are processed instead of the parent exam itself, and each nested record
			// receives its own values.
			ArrayList<Registro> examesDesm = (ArrayList<Registro>) r.getValor("listaexames");
			if (examesDesm == null || examesDesm.isEmpty()) {
				if (!carregaDadosAdicionais(r.getString("exa_codigo"), r.getString("mco_codigo"), codLabExterno, st, r, requisicao, isConfirmarDados)) {
					return false;
				}
			} else {
				for (Registro exaDesm : examesDesm) {
					if (!carregaDadosAdicionais(exaDesm.getString("exa_codigo"), exaDesm.getString("mco_codigo"), codLabExterno, st, exaDesm, requisicao, isConfirmarDados)) {
						return false;
					}
				} 
			}
		}
		return true;
	}
}
