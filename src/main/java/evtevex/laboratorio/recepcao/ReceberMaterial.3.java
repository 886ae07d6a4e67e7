package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.CampoListaDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener
{	
	/**
	 * The code is parsed from zero-padded text, so "0000600000" becomes 600000.
	 */
	private final static long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");
	
	private JPanel panelCentro = new JPanel(null);
	
	private JTable tableExame = new JTable();
	
	private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código","Data"}, new int[]{60, 0}, tableMultiguia);
	
	private JPanel panelBotaoOpcao = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	private ModeloGridTable modeloExame = new ModeloGridTable( 
			new String[]{"Código","Mat.","Exame","Coleta","Entrega","Sit"}
	);
	
	private TAvisoLabel labelVPaciente = new TAvisoLabel();
	
	private JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");
	private JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");
	private JMenuItem itemImprimirCapa = new JMenuItem("Capa");
	private JMenuItem itemImprimirAnexo = new JMenuItem("Anexo de faturamento");
	private JMenuItem itemImprimirMapa = new JMenuItem("Mapa");
	private JMenuItem itemImprimirTriagem = new JMenuItem("Etiqueta de triagem");
	private JMenuItem itemImprimirColeta = new JMenuItem("Etiqueta de coleta");
	private JMenuItem itemImprimirTriagemSel = new JMenuItem("Etiqueta de triagem (selecionado)");
	private JMenuItem itemImprimirColetaSel = new JMenuItem("Etiqueta de coleta (selecionado)");
	private JMenuItem itemImprimirAtestadoPaciente = new JMenuItem("Atestado paciente");
	private JMenuItem itemImprimirAtestadoAcompanhante = new JMenuItem("Atestado acompanhante");
	private JMenuItem itemImprimirProtocoloDestino = new JMenuItem("Protocolo de destino");
	private JMenuItem itemImprimirCarteira = new JMenuItem("Carteira");
	private JMenuItem itemImprimirAutorizacao = new JMenuItem("Autorização");
	private JMenuItem itemImprimirAnexoCobranca = new JMenuItem("Anexo de cobrança");
	private JMenuItem itemImprimirRecepcaoAmostra = new JMenuItem("Recepção de amostra");
	private JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");
	
	private TTextField textFilial = new TTextField(5, 1);
	
	private JPanel panelFotoPaciente = new JPanel(new BorderLayout());
	
	private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
	
	private ImageIcon fotoPaciente = null;
	
	private int codigoPaciente = -1;
	
	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
	
	private DadosExames perguntaExameMatCol;
	
	/**
	 * As above, leading zeros are dropped, so "0200700107" becomes 200700107.
	 */
	private final long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0200700107");
	private final long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0200700108");
	private final long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0200700109");
	private final long ACESSO_IMPRIMIR_CARTEIRA = Long.parseLong("0200700110");
	private final long ACESSO_IMPRIMIR_MAPA = Long.parseLong("0200700111");
	private final long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0200700112");
	private final long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0200700113");
	private final long ACESSO_IMPRIMIR_ATESTADO_PACIENTE = Long.parseLong("0200700114");
	private final long ACESSO_IMPRIMIR_ATESTADO_ACOMPANHANTE = Long.parseLong("0200700115");
	private final long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0200700116");
	private final long ACESSO_IMPRIMIR_PROTOCOLO_DESTINO = Long.parseLong("0200700121");
	private final long ACESSO_IMPRIMIR_AUTORIZACAO = Long.parseLong("0200700122");
	private final long ACESSO_IMPRIMIR_ETQ_TRIAGEM_SEL = Long.parseLong("0200700127");
	private final long ACESSO_IMPRIMIR_ETQ_COLETA_SEL = Long.parseLong("0200700128");
	private final long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0200700129");
	private final long ACESSO_IMPRIMIR_RECEPCAO_AMOSTRA = Long.parseLong("0200700131");
	private final long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200700136");
	
	private String retornaMotivoRecoleta() {
		
		// Column 23 holds the reason. A null cell gives "". A row must be selected.
		if (modeloExame.getValueAt(tableExame.getSelectedRow(), 23) != null) {
			return modeloExame.getValueAt(tableExame.getSelectedRow(), 23).toString().toString();
		} else {
			return "";
		}
	}
	/**
	 * Verifica se não existe motivo de recoleta.
	 * @return boolean
	 */
	private boolean semMotivoRecoleta() {
		// Column 21 holds the "*" mark written by preencherPreparoIncorreto. Null or blank text
		// means no mark.
		return ( modeloExame.getValueAt(tableExame.getSelectedRow(), 21) == null || Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 21).toString()) );
	}
	
	/**
	 * Verifica se o exame foi selecionado.
	 * @return boolean
	 */
	private boolean exameSelecionado() {
		// getSelectedRow returns -1 when nothing is selected.
		return tableExame.getSelectedRow() > -1;
	}
	
	/**
	 * False only for another row that has the same material code as the given row. The selected
	 * row itself, or a row of a different material, gives true.
	 */
	private boolean validaExameSelecionado(int linhaSelecionada, int codigo) {
		
		return ( ( linhaSelecionada == tableExame.getSelectedRow()) || ( ( (DadosMaterial)(modeloExame.getValueAt(linhaSelecionada, 1) ) ).getCodigo() != codigo ) );
	}
	
	/**
	 * Checks only the given row: true when its column 21 mark is present and not blank.
	 */
	private boolean temMaisDeUmMarcado(int linhaSelecionada) {
		return ( ( modeloExame.getValueAt(linhaSelecionada, 21) != null ) && ( !Funcoes.textoVazio(modeloExame.getValueAt(linhaSelecionada, 21).toString() ) ) );
	}

	/**
	 * Preenche o motivo de preparo incorreto.
	 * @param atualizarTodos - Se atualiza também as linhas do mesmo material.
	 * @param marcar - Se marca o material selecionado.
	 * @param motivo - Motivo informado.
	 * @param codigo - Código do material.
	 */
	private void preencherPreparoIncorreto(boolean atualizarTodos, boolean marcar, String motivo, int codigo) {
		
		// The selected row always comes first. With atualizarTodos, every other row of the same
		// material code is added, and the selected row is skipped so it is not listed twice.
		int linhas[] = new int[] { tableExame.getSelectedRow() };
		
		if(atualizarTodos) {
			for ( int i = 0; i < modeloExame.getRowCount(); i++ ) {				
				if( (i != tableExame.getSelectedRow()) && ( ( (DadosMaterial)(modeloExame.getValueAt(i, 1) ) ).getCodigo() == codigo ) ) {
					linhas = ArraysUtil.concatenar(linhas, new int[] {i});
				  }
				}
		}
		
		// Columns 21 to 23 are cleared first, so calling with marcar false removes a previous
		// mark, user and reason.
		for (int linha : linhas) {
			modeloExame.setValueAt("", linha, 21);
			modeloExame.setValueAt("", linha, 22);
			modeloExame.setValueAt("", linha, 23);
			
			if (marcar) {
				modeloExame.setValueAt("*", linha, 21);
				modeloExame.setValueAt(Variaveis.login, linha, 22);
				modeloExame.setValueAt(motivo, linha, 23);
			}
			
			// Column 10 is set on every touched row, whether it was marked or cleared.
			modeloExame.setValueAt(new Boolean(true), linha, 10);
		}
		
	}
	
	/**
	 * Returns true when every guide is complete, including when there are no guides. The warning
	 * is shown once for each guide with unanswered questions. Column 2 of a guide holds its exam
	 * model, and column 6 of each exam row holds its DadosExames. The field perguntaExameMatCol is
	 * overwritten and keeps the last exam read.
	 */
	private boolean isContemPergunta(){
		boolean resposta = true;
		for(int x=0;x<modeloMultiguia.getRowCount();x++){
			int semResposta=0;
			// modelo com os exames da guia
			ModeloGridTable modeloTemp = (ModeloGridTable) this.modeloMultiguia.getValueAt(x, 2);
			// exames da guia
			ArrayList<Object[]> listaExames = modeloTemp.getLinhas();
            for (int i = 0; i < listaExames.size(); i++) {
            	perguntaExameMatCol = (DadosExames) listaExames.get(i)[6]; 
                if (!Funcoes.textoVazio(perguntaExameMatCol.getPerguntas())) {
                	// existe pergunta para o exame
                    if (Funcoes.textoVazio(perguntaExameMatCol.getRespostaPergunta())) {
                    	// pergunta sem resposta
                    	semResposta++;
                    }else{
    					// A non-empty answer still counts as unanswered when the parsed result has
    					// blank fields or no fields at all.
    					if(contemCamposSemResposta(new Resultado(perguntaExameMatCol.getRespostaPergunta()))){
    						semResposta++;
    					}
    				}
                }
            }
            if(semResposta > 0){
            	Funcoes.mensagem(null, "Existem perguntas que não foram respondidas, verifique.", 2);
            	resposta = false;
            }
		}
		return resposta;
	}
	
	/**
	 * A null result counts as answered. Otherwise the check stops at the first blank field.
	 */
	private boolean contemCamposSemResposta(Resultado resultado){
		if(resultado != null){
			for(Component d : resultado.getComponentes()){
				if ((d instanceof CampoDigitacao) && (((CampoDigitacao)d).vazio()) )
			        return true;
				if ((d instanceof TextoEstatico) && (((TextoEstatico)d).getText().isEmpty()) )
			        return true;
				if ((d instanceof CampoListaDigitacao) && (((CampoListaDigitacao)d).getStringValor().isEmpty()) )
			        return true;
			}
			if(resultado.getComponentes().isEmpty()){
				return true;
			}
		}
		return false;
	}
	
	private void painelSenhaSolicitarAtendimento(){
        PainelSenhas painelSenhas = new PainelSenhas();
        if(painelSenhas.contemConfiguracao()){
            // Passing false asks for a new ticket. The ticket is stored in the shared variable
            // only after the user confirms, because utilizarSenha reads it from there.
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
            if(senha == null){
            	Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
            if(infoSenha != null){
           	 	infoSenha.setVisible(true);
           	 	if(infoSenha.getOK()){
           			Variaveis.retornoAtendimentoPainelSenhas = senha;
           			utilizarSenha();
           	 	}
            }
        }
	}
	
	private void painelSenhaSolicitarFila(){
        PainelSenhas painelSenhas = new PainelSenhas();
        if(painelSenhas.contemConfiguracao()){
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
            if(infoSenha != null){
           	 	infoSenha.setVisible(true);
           	 	if(infoSenha.getOK()){
           	 		utilizarSenha();
           	 	}
            }
        }
	}
	
	private void painelRepetirUltimaSenha(){
        PainelSenhas painelSenhas = new PainelSenhas();
        if(painelSenhas.contemConfiguracao()){
            // Passing true repeats the last ticket. It is only displayed and is never stored or
            // applied to the label.
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
            if(senha == null){
            	Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
            if(infoSenha != null){
           	 	infoSenha.setVisible(true);
            }
        }
	}
	
	private void painelChamarPacientePorNome(){
        ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
        if(!Funcoes.textoVazio(labelVPaciente.getText()))
            chamadaPaciente.setPaciente(labelVPaciente.getText());
        if(chamadaPaciente != null){
        	chamadaPaciente.setVisible(true);
        }
	}
    
    /**
     * Hides the label and also discards any ticket still held in the shared variable.
     */
    private void removeSenha(){
    	lblSenhaGerada.setVisible(false);
    	panelBotaoOpcao.repaint();
    	Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    }
    
    /**
     * Nothing happens while the shared ticket has no identifier. After display, the shared
     * variable is replaced with an empty DTO.
     */
    private void utilizarSenha(){
    	if(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null){
	    	lblSenhaGerada.setPreferredSize(new Dimension(150,20));
	        lblSenhaGerada.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
	        lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
	        lblSenhaGerada.setVisible(true);
	        lblSenhaGerada.repaint();
	        Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    	}
    }
    
    private boolean possuiAcesso(){
    	return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);    	
    }
    
    /**
     * For example, identifier "A012" gives "Utilizar Senha: A012".
     */
    private String getSenha(){
    	StringBuilder senha = new StringBuilder("Utilizar Senha: ");
    	senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
    	return senha.toString();
    }
    
    private void limpaDadosAtendimento(){
    	if(!Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()){
	    	Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    	}
    }
	
    /**
     * Both situations must be blank or one of T, F, R. So "T" to "R" is allowed, while "T" to "X"
     * or "X" to anything is refused. situacao is compared with equals before the blank test, so it
     * must not be null.
     */
    private boolean podeAlterarExame(String situacaoOrigem, String situacao) {
    	if(
    		(Funcoes.textoVazio(situacaoOrigem)) || 
    		(
    			((situacaoOrigem.equals("T"))) || 
    			((situacaoOrigem.equals("F"))) || 
    			((situacaoOrigem.equals("R")))
    		)
    	) {
            if(
            	((situacao.equals("T"))) || 
            	((situacao.equals("F"))) || 
            	((situacao.equals("R"))) || 
            	(Funcoes.textoVazio(situacao))
            ) {
            	return true;
            }
    	}
    	return false;
    }
        
    /**
     * Returns null when no patient is shown, when the query finds no row, or when any exception
     * occurs, since errors are swallowed. COALESCE falls back to the patient name when there is no
     * payer name.
     */
    @Override
    public Registro getDadosPagador() {

    	Registro retorno = null;
    	if (Funcoes.textoVazio(labelVPaciente.getText())){
    		return null;
    	}
    	
    	StringBuilder buf = new StringBuilder();
    	
    	buf.append(" select COALESCE(pac_nomepagador, pac_nome) as nomePaciente ");
    	buf.append("       ,pac_cpfpagador as cpfPagador, pac_cpf as cpfPaciente ");
    	buf.append("       ,pac_codigo as codPaciente ");
    	buf.append("   from paciente pac ");
    	buf.append(" where fil_codigo = ").append(this.getCodigoFilial());
    	buf.append("   and pac_codigo = ").append(this.codigoPaciente);
    	
		ResultSet rs = null;
		try
		{
			rs = Conexao.executeQuery( Conexao.getStatement(), buf.toString() );
			if (rs.next()){
				retorno = new Registro(rs);
			}
		}
		catch (Exception e) {}
    	
    	return retorno;
    }
    
    private void pesquisarFilial()
	{
		// A null lookup result leaves the field unchanged. Focus returns to the field either way.
		Hashtable resultado = Pesquisas.filial( getTopLevelAncestor(), false);
		
		if (resultado != null)
		{
			textFilial.setText( resultado.get("fil_codigo").toString() );
		}

		ScreenUtil.requisitarFoco(textFilial);
	}
    
    /**
     * Each item is shown or hidden by its own access code, and hidden items cannot be chosen.
     */
    private void habilitaMenuOpcoes() {
    	itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));    	
    	itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
    	itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
    	itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));        
        itemImprimirCarteira.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CARTEIRA));
        itemImprimirMapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_MAPA));
        itemImprimirTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
        itemImprimirColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
        itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));
        itemImprimirRecepcaoAmostra.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECEPCAO_AMOSTRA));
        this.itemTermoConsentimento.setVisible(Acesso.getAcesso(ACESSO_TERMO_CONSENTIMENTO));
        
        itemImprimirTriagemSel.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SEL));
    	itemImprimirColetaSel.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SEL));
    	itemImprimirAtestadoPaciente.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ATESTADO_PACIENTE));
        itemImprimirAtestadoAcompanhante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ATESTADO_ACOMPANHANTE));
	    itemImprimirProtocoloDestino.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_PROTOCOLO_DESTINO));
	    itemImprimirAutorizacao.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_AUTORIZACAO));
    }
    
    /**
     * Collects every row with the same material code whose column 5 equals situacao, ignoring
     * case. A null situation is read as "". The given row is included only if its own situation
     * matches.
     */
    private Integer[] pegaLinhasParaAlterar(int linha, String situacao) {
    	ArrayList<Integer> linhas = new ArrayList<Integer>();
    	DadosMaterial materialOriginal =  (DadosMaterial) modeloExame.getValueAt(linha, 1);
    	for(int i = 0; i < modeloExame.getRowCount(); i++) {
    		String situacaoAtual = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
    		DadosMaterial mat = (DadosMaterial) modeloExame.getValueAt(i, 1);
    		if ((situacaoAtual.equalsIgnoreCase(situacao)) && (materialOriginal.getCodigo() == mat.getCodigo())) {
    			linhas.add(Integer.valueOf(i));
    		}
    	}
    	return linhas.toArray(new Integer[linhas.size()]);
    }

    /**
     * Removal and clearing happen at once, but the re-add is deferred with invokeLater. The
     * revalidate and repaint below therefore run first and show the photo gone. Index 0 puts the
     * panel at the top of the z-order inside the null layout. Bounds are x = camera x + 20 - 130,
     * y = camera y + 20. For example, a camera at (400,10) gives a 130x150 panel at (290,30).
     */
    private void showFotoPaciente( boolean mostrar )
    {
    	panelCentro.remove(panelFotoPaciente);
    	
    	panelFotoPaciente.removeAll();
    	
    	if (fotoPaciente != null && mostrar)
    	{
    		SwingUtilities.invokeLater(new Runnable()
    		{
    			public void run()
    			{
    				panelCentro.add(panelFotoPaciente, 0);
    				panelFotoPaciente.setBounds( labelCamera.getX()+20-130, labelCamera.getY()+20, 130, 150);
    				panelFotoPaciente.add(new JLabel(fotoPaciente), BorderLayout.CENTER);
    			}
    		});
    		
    	}
    	
    	panelFotoPaciente.revalidate();
    	panelFotoPaciente.repaint();
    	panelCentro.revalidate();
    	panelCentro.repaint();
    }

}
