/*
 * Collects an external lab's extra data for each exam of a requisition through a modal Swing
 * dialog and stores the answers on the exam record. carregaAdicionais loops over the exam list
 * with one shared Statement. carregaDadosAdicionais reads the stored lab XML for the exam and
 * material and parses the requested items. It prefills a volume item from the exam when positive,
 * adds one question per curve interval, and shows the rest in rows built by
 * configurarDadosAdicionais. Answers, keyed by each field's name, end up in a map under
 * dadosadicionais, and curve answers also in a list under possuiCurva.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.util.parsers.atitude.ParserImportacaoAtitude;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DadosAdicionaisAtitude extends JDialog implements DadosAdicionais, ActionListener{

	
	/**
	 * The rows last passed to configurarDadosAdicionais.
	 */
	List<Registro>  dados;
	
    JPanel panelExame = new JPanel(new GridBagLayout());
    JPanel panelDados = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    JButton botaoOk = ComponenteFactory.novoJButton("Ok",'O',this);
    JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this);
    
    JLabel labelExame = new JLabel();
    JLabel labelRequisicao = new JLabel();
    
    /**
     * Builds the fixed frame once; header and input panels are refilled per exam, so one instance
     * can be shown repeatedly.
     */
    public DadosAdicionaisAtitude(){
    	super(Laboratorio.getInstancia());
        setModal(true);
        setLayout(new BorderLayout());

        add(panelDados, BorderLayout.CENTER);
        panelBotoes.add(botaoOk);
        panelBotoes.add(botaoCancelar);
        add(panelBotoes,java.awt.BorderLayout.SOUTH);
        add(panelExame,java.awt.BorderLayout.NORTH);
        
        setTitle("Dados Adicionais");

        Funcoes.montaEnter(panelDados);
        Funcoes.montaEnter(panelBotoes);
    }
    
    /**
     * Rebuilds the header and one row per record: the descricao label, a text field named after
     * the record's codigo, and the unidade label. Focus goes to the first field. The field names
     * become the keys under which carregaDadosAdicionais stores the typed answers.
     */
    public void configurarDadosAdicionais(List<Registro> dados, String exame, String requisicao, String paciente) {
  
    	this.dados = dados;
    	
        GridBagConstraints c = new GridBagConstraints();
        
        labelExame.setText("Exame: "+exame);
        labelRequisicao.setText("Requisição:"+requisicao+ " - "+paciente);
        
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

        for (int i = 0; i < dados.size(); i++) {

			JLabel labelDado = new JLabel(dados.get(i).getString("descricao"));
			JLabel labelUnidade = new JLabel(dados.get(i).getString("unidade"));

			c.gridx = 0;
			c.weightx = 0;
			c.fill = java.awt.GridBagConstraints.NONE;
			panelDados.add(labelDado, c);
			
        	TTextField editDado = ComponenteFactory.novoTTextField(15, 3);
			
			editDado.setPreferredSize(new Dimension(100, 20));
			
            editDado.setName(dados.get(i).getString("codigo"));
            
        	c.gridx = 1;
        	c.weightx = 1;
        	c.fill = java.awt.GridBagConstraints.HORIZONTAL;
    	    panelDados.add(editDado, c);

	    	c.gridx = 2;
    	    c.weightx = 0;
        	c.fill = java.awt.GridBagConstraints.NONE;
        	panelDados.add(labelUnidade, c);

			c.gridy = i + 1;
			
			if (i == 0)
    			ScreenUtil.requisitarFoco(editDado);
        }
        
        setLocationRelativeTo(getParent());
        pack();
    }

	/**
	 * Each exam is asked separately, with no merging of repeated exam and material pairs; the
	 * first failure stops the loop and returns false.
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao) {

		ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
		if (exames == null || exames.size() == 0)
			return true;
		Statement st = Conexao.getStatement();
		
		for (Registro r : exames) {
			if (!carregaDadosAdicionais(r.getString("exa_codigo"), r.getString("mco_codigo"), codLabExterno, st, r,requisicao.getString("req_codigo"), requisicao.getString("pac_nome"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when no XML row exists, when the exam asks for nothing, or when all answers
	 * were stored. Returns false on an empty field, which includes a cancelled dialog, or on
	 * SQLException.
	 */
	private boolean carregaDadosAdicionais(String exame, String material, String codLabExterno, Statement st,Registro exa, String requisicao, String paciente) {

		try {
			
			StringBuilder sql = new StringBuilder();
			sql.append("select ele_xmllabexterno from examematcoletalabexterno where fil_codigo = ?");
			sql.append(" and lae_codigo = ?");
			sql.append(" and exa_codigo = ?");
			sql.append(" and mco_codigo = ?");
			sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
			
			String xmlLabExterno;
			// The statement is closed in finally on every path, including the early return when no
			// row matches. Closing it also closes its ResultSet.
			PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
			try {
				ps.setObject(1, String.valueOf(Variaveis.filialPadrao), Types.NUMERIC);
				ps.setObject(2, codLabExterno, Types.NUMERIC);
				ps.setString(3, exame);
				ps.setObject(4, material, Types.NUMERIC);
				
				ResultSet rs = ps.executeQuery();
				
				if (!rs.next()) 
					return true;
				
				xmlLabExterno = rs.getString("ele_xmllabexterno");
			} finally {
				ps.close();
			}
				
			Registro exAtitude = ParserImportacaoAtitude.getExame(xmlLabExterno, exame, material);
	
			List<Registro> dadosAd = (List<Registro>) exAtitude.getValor("dadosAdicionais",List.class);

			if ((dadosAd == null || dadosAd.size() == 0) && Funcoes.textoVazio(exAtitude.getString("possuiCurva"))) 
				return true;

			// exr_volumediurese must already hold a number. Float.valueOf throws for null or
			// non-numeric text, and only SQLException is caught here.
			float volume = Float.valueOf(exa.getString("exr_volumediurese"));
			
			List<Registro> dados = new LinkedList<Registro>();
			// Insertion order is kept, so the map lists the prefilled volume first and then the
			// answers in panel order.
			Map<String, String> dadosComValores = new LinkedHashMap<String, String>();

			if (dadosAd != null) {
				for (Registro dado : dadosAd) {
					// A volume item is answered from the exam's own volume when it is above zero
					// and is not shown; otherwise it becomes a normal question.
					if (dado.getString("descricao").equalsIgnoreCase("volume") && volume > 0) {
						String vlr = StringUtil.removeCaractere(StringUtil.formatFloat(String.valueOf(volume)), ',');
						dadosComValores.put(dado.getString("codigo"), vlr);
					} else
						dados.add(dado);
				}
			}

			/*
			 * Caso o exame possua curva(s), serao feitas todas as perguntas
			 */
			int qtdeTempos = 0;
			// possuiCurva holds the number of collection intervals. A value of 3 adds questions
			// coded possuiCurva0 to possuiCurva2, labelled as the 1st to 3rd coleta, after the
			// regular items.
			if (exAtitude.getValor("possuiCurva") != null) {
				qtdeTempos = Integer.parseInt((exAtitude.getString("possuiCurva")));
				for (int i = 0; i < qtdeTempos; i++) {
					Registro r = new Registro();
					r.setValor("possuiCurva"+i, "possuiCurva"+i);
					r.setValor("codigo", "possuiCurva"+i);
					r.setValor("descricao", String.format("Intervalo da %sº coleta ", String.valueOf(i+1) ));
					dados.add(r);

				}
			}

			if (dados.size() > 0) {
				
				configurarDadosAdicionais(dados, exame, requisicao, paciente);
				setVisible(true);

				// Cancel blanks the fields before hiding, so a cancelled dialog fails here as an
				// empty field; otherwise each field's text is stored under its name.
				for (Component c : panelDados.getComponents()) {
	            	
					if (c instanceof TTextField) {
						if (Funcoes.textoVazio((TTextField) c)) {
							Funcoes.mensagem(this,"O exame " + exame	+ " possue dados adicionais que não foram preenchidos!", Funcoes.MENSAGEM_INFORMACAO);
							return false;
						}
						dadosComValores.put(((TTextField)c).getName(),	((TTextField)c).getText());
	            	}
				} 
			}
			
			// Curve records were appended in order 0, 1, 2, so p advances once per match and each
			// record's placeholder is replaced by the answer typed for it. Regular records lack
			// the possuiCurvaN key and are skipped. The same list is stored on every pass, so exa
			// ends up with all matched curves.
			if (qtdeTempos > 0) {
				int p = 0;
				List<Registro> curvas = new LinkedList<Registro>();
				for (Registro dado : dados) {

					if (dado.getString("possuiCurva" + p) != null && dado.getString("possuiCurva" + p).contains("possuiCurva")) {
						dado.setValor("possuiCurva" + p, dadosComValores.get("possuiCurva" + p));

						curvas.add(dado);
						p++;
					}
					exa.setValor("possuiCurva", curvas);
				}
			}
			
			exa.setValor("dadosadicionais",dadosComValores);
			return true;
		} catch (SQLException e) {
			return false;
		}
	
	}

	

    /**
     * Both buttons just hide the modal dialog. Cancel first blanks the text fields, so the
     * emptiness check in carregaDadosAdicionais rejects the exam.
     */
    @Override
    public void actionPerformed(ActionEvent e){

        if (e.getSource() == botaoOk){
            setVisible(false);
        }else if(e.getSource() == botaoCancelar){
			for (Component c : panelDados.getComponents()) {

				if (c instanceof TTextField) 
					((TTextField) c).setText("");
			}
            setVisible(false);
        }
    }

	/**
	 * Always returns false without reading the requisition.
	 */
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados) {
		
		return false;
	}

	/**
	 * Always returns an empty list.
	 */
	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material, String codLabExterno, Statement st) throws NumberFormatException, SQLException {
		return Collections.<InfoComplementar>emptyList();
	}
	
}
