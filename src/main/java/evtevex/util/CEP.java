package evtevex.util;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Classe para obter informacoes do CEP e preencher os campos dada uma string com o endereco
 * 
 */
public class CEP 
{
	/**
	 * Static state is shared by every caller. parent is the frame of the latest call and is used
	 * for all messages.
	 */
	private static Component parent;
	
	/**
	 * Guard against a second search while one is running. Such a call returns false immediately.
	 */
	private static boolean buscando = false;
	
	private static JComboBox comboTipoLogradouro = new JComboBox<>(Tipos.arrayTiposLogradouro);
		
	/**
	 * Faz a conexao com o site que fornece o termo necessario para busca e retorna o endereco
	 *
	 * @param comboTipo JComboBox que contem os tipos de logradouro
	 * @param txtCEP TTextField que ira conter o CEP
	 * @param txtEndereco TTextField que ira conter a descricao do logradouro
	 * @param txtCodCidade TTextField que ira conter o codigo da cidade
	 * @param txtDescCidade TTextField que ira conter a descricao da cidade
	 * @param txtCodBairro TTextField que ira conter o codigo do bairro
	 * @param txtDescBairro TTextField que ira conter a descricao do bairro
	 * @param frame Component Frame que originou a chamada do metodo
	 * 
	 * @return boolean Retorna true se for encontrado o CEP e false se ocorrer erro
	 */
	public static boolean buscarCEP(JComboBox comboTipo, TTextField txtCEP, TTextField txtEndereco, TTextField txtCodCidade, TTextField txtDescCidade, TTextField txtCodBairro, TTextField txtDescBairro, Component frame)
	{	
		if(buscando)
		{
			return false;
		}
		
		buscando = true;

		String caminho;

		parent = frame;
		// The caller's combo replaces the static one. A null combo skips the street type
		// selection.
		comboTipoLogradouro = comboTipo;
			
		try 
		{	
			// cepValido may open a dialog asking for the CEP and write the answer into txtCEP. It
			// shows its own error message.
			if(!cepValido(txtCEP))
			{
				// This try has no finally, so the flag must be cleared on each early return here.
				buscando = false;
				return false;
			}
			
			caminho = "http://viacep.com.br/ws/"+txtCEP.getText()+"/xml/";
		} 
		catch (Exception e1) 
		{
			Funcoes.mensagem(parent, e1.getMessage(), Funcoes.MENSAGEM_ERRO);
			
			buscando = false;
			txtCEP.requestFocus();
			return false;
		}

		// The splash appears only after validation and is hidden both after the download and in
		// finally.
		SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
		splash.mostrar("Buscando CEP, por favor aguarde.");

		try 
		{
			String xml = new String(buscaDadosDaURL(caminho));
			
			splash.apagar();
			
			// An empty response counts as success and leaves all fields unchanged.
			if (Funcoes.textoVazio(xml.toString())) 
			{
				return true;
			}
			
		    String tmp = xml.toString();
		    
		    // ViaCEP answers an unknown CEP with an erro element, so its absence means the CEP was
		    // found.
		    if(Funcoes.textoVazio(StringUtil.getValor(tmp, "erro")))
		    {
		    	defineValorDosCampos(txtEndereco, comboTipoLogradouro, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, tmp);
		        return true;
		    }
		    else
		    {
		    	Funcoes.mensagem(parent, "Não foi possível realizar a busca do CEP, ou o CEP informado não existe, tente novamente.", Funcoes.MENSAGEM_AVISO);
		    	txtCEP.requestFocus();
		    	return false;
		    }
		} 
		catch (Exception e) 
		{
		    String mensagem = "Verifique sua conexão com a internet.";
		    // Only a timeout adds the connection hint to the message.
		    if(!e.getMessage().contains("timed out"))
		    {
		    	mensagem = "";
		    }
			Funcoes.mensagem(parent, "Não foi possível realizar a busca do CEP."+mensagem+"\nMotivo: "+e.getMessage(), Funcoes.MENSAGEM_ERRO);
		    txtCEP.requestFocus();
		    return false;
		}
		finally
		{
			// Also runs for the returns inside the try, so the flag is always cleared once the
			// download starts.
			buscando = false;
			splash.apagar();
		}
	}
	
	/**
	 * Faz a comparacao da cidade e bairro com seus respectivos Vo's.
	 * Para procurar por cidade é dado prioridade primeiro para a cidade do Ibge e caso ela não seja encontrada é utilizado o nome da cidade e uf
	 * caso sejam encontrados os vo's ou o campo endereco esteja preenchido então é exibida uma mensagem de aviso para deixar o usuario informado
	 * da subistituicao dos dados de endereco.
	 *
	 * @param txtEndereco TTextField que contem o endereco
	 * @param txtCodBairro TTextField que contem o codigo do bairro
	 * @param endereco String contendo a descricao do endereco
	 * @param bairro String contendo a descricao do bairro
	 * @param cidade String contendo descricao do cidade
	 * @param ibge String con tendo o ibge da cidade
	 * @param uf String contendo a uf
	 * 
	 * @return boolean retorna true se substitui os dados de endereco e false caso contrario
	 *
	 * @throws ThreadDaoException
	 */
	private static boolean substituirEndereco(TTextField txtEndereco, TTextField txtCodBairro, String endereco, String bairro, String cidade, String ibge, String uf) throws ThreadDaoException{
		// Returns true without asking when the fields are empty and the lookup found something.
		// Asks when both are true, with Sim (0) meaning replace. Returns false when nothing was
		// found.
		CidadeService cidadeService = new CidadeService();
		BairroService bairroService = new BairroService();
		
		//deixa o escopo declarado para que ele possa ser acessado depois da sequencia de condiçoes.
		CidadeVO cidadeVO = null;
		BairroVO bairroVO = null;
		if (!Funcoes.textoVazio(bairro)) 
		{
			bairroVO = bairroService.getBairroNome(Variaveis.filialPadrao, bairro);
		}
		if (!Funcoes.textoVazio(ibge)) 
		{
			// The IBGE code has priority. The name with uf is tried only when it finds no city.
			cidadeVO = cidadeService.getCidadeIbge(Variaveis.filialPadrao, ibge);
		}
		if (isNull(cidadeVO) && !Funcoes.textoVazio(cidade)) {
			cidadeVO = cidadeService.getCidadeNome(Variaveis.filialPadrao, cidade, uf);
		}
		
		// A non-empty street alone counts as a result, even when no city or bairro matched.
		boolean buscaNaoVazio = !isNull(cidadeVO) || !isNull(bairroVO) || !Funcoes.textoVazio(endereco);  
		boolean camposPreenchidos = !Funcoes.textoVazio(txtEndereco.getText()) || !Funcoes.textoVazio(txtCodBairro.getText()); 
		if (camposPreenchidos && buscaNaoVazio) {
			return new TDialog().showPerguntaSimNao(Laboratorio.getInstancia(), "Atenção", "O endereço/bairro já está preenchido. Deseja substituir o endereço?", TDialog.PADRAO_NAO) == TDialog.OPCAO_SIM;
		} else if (!camposPreenchidos && buscaNaoVazio){
			return buscaNaoVazio;	
		} else {
			return false;
		}
	}
	
	private static boolean isNull(Object o){
		return o == null;
	}


	private static void defineValorDosCampos(TTextField txtEndereco, JComboBox comboTipoLogradouro, TTextField txtCodCidade, TTextField txtDescCidade, TTextField txtCodBairro, TTextField txtDescBairro, String tmp) throws ThreadDaoException
	{
		String endereco = StringUtil.getValor(tmp, "logradouro");
		// Apostrophes become spaces before the name lookup, so "X d'Y" is searched as "X d Y".
		String cidade = StringUtil.getValor(tmp, "localidade").replace("'", " ");	
		String ibge = StringUtil.getValor(tmp, "ibge");
		String uf = StringUtil.getValor(tmp, "uf");
		String bairro = StringUtil.getValor(tmp, "bairro");
		
		if(!substituirEndereco(txtEndereco, txtCodBairro, endereco, bairro, cidade, ibge, uf)){
			return;
		}
			
		if(!Funcoes.textoVazio(endereco))
	    {
	        defineEndereco(txtEndereco, comboTipoLogradouro, endereco);
	    }
	    else
	    {
	        txtEndereco.clear();
	    }
	    
	    // Without an IBGE code the city fields are left untouched, even if a city name came back.
	    if(!Funcoes.textoVazio(ibge))
	    {
	        defineCidade(txtCodCidade, txtDescCidade, cidade, ibge, uf);
	    }

	    // Always applied: an unknown bairro clears both bairro fields.
	    defineBairro(txtCodBairro, txtDescBairro, bairro);
		
	    ScreenUtil.requisitarFoco(txtEndereco);
	}

	private static void defineBairro(TTextField txtCodBairro, TTextField txtDescBairro, String bairro) throws ThreadDaoException
	{	
		BairroVO bairroVO = null;
		if(!Funcoes.textoVazio(bairro))
		{
			BairroService bairroService = new BairroService();
			bairroVO = bairroService.getBairroNome(Variaveis.filialPadrao, bairro);
		}
		
		if(!isNull(bairroVO))
	    {
			txtCodBairro.setText(bairroVO.getCodigo());
			txtDescBairro.setText(bairroVO.getDescricaoCadastro());
	    }
	    else
	    {
	        txtCodBairro.clear();
	        txtDescBairro.clear();
	    }
	}

	private static void defineCidade(TTextField txtCodCidade, TTextField txtDescCidade, String cidade, String ibge, String uf) throws ThreadDaoException
	{
		CidadeService cidadeService = new CidadeService();
		CidadeVO cidadeVO = cidadeService.getCidadeIbge(Variaveis.filialPadrao, ibge);
		if(cidadeVO == null) cidadeVO = cidadeService.getCidadeNome(Variaveis.filialPadrao, cidade, uf);
		
	    if(cidadeVO != null)
	    {
	    	txtCodCidade.setText(cidadeVO.getCodigo().toString());
	    	txtDescCidade.setText(cidadeVO.getDescricaoCadastro());
	    }
	    else
	    {
	    	txtCodCidade.clear();
	    	txtDescCidade.clear();
	    }
	}
	/**
	 * The first word is matched against the combo items ignoring case. "Rua das Flores" selects
	 * "Rua" and leaves "das Flores" in the field. Without a match the item for type "OU" is
	 * selected, and the first word is still dropped.
	 */
	private static void defineEndereco(TTextField txtEndereco, JComboBox comboTipoLogradouro, String endereco) 
	{
		String[] palavras = endereco.split(" ");
		boolean encontrou = false;
        
		if(comboTipoLogradouro!=null)
		{
			for(int i=0;i<comboTipoLogradouro.getItemCount();i++)
	        {
	            String item = comboTipoLogradouro.getItemAt(i).toString();
	            if(item!=null && item.equalsIgnoreCase(palavras[0]))
	            {
	                comboTipoLogradouro.setSelectedIndex(i);
	                encontrou = true;
	                break;
	            }
	        }

			if(!encontrou)
	        {
				for(int i=0;i<comboTipoLogradouro.getItemCount();i++)
				{
					String item = comboTipoLogradouro.getItemAt(i).toString();
					if(item!=null && item.equalsIgnoreCase(Tipos.tipoLogradouroDescricao("OU")))
					{
						comboTipoLogradouro.setSelectedIndex(i);
						break;
					}
				}
	        }
		}
        
        String temp = "";
        
        for(int i=1;i<palavras.length;i++)
        {
            temp+=" "+palavras[i];
        }

        txtEndereco.setText(temp.trim());
    }
    
    private static void cepComTraco(JTextField field) throws Exception 
    {
        String cep = field.getText().replace("-", "");
        
        validaTamanho(field);
        
        field.setText(cep.substring(0, 5)+"-"+cep.substring(5));
    }
    
    /**
     * Reads the whole response as UTF-8. Connection and HTTP errors propagate as exceptions.
     */
    private static StringBuilder buscaDadosDaURL(String caminho) throws MalformedURLException, IOException, UnsupportedEncodingException 
    {
        URL url = new URL(caminho);
        
        HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(conexao.getInputStream(), "UTF-8"));
        StringBuilder b = new StringBuilder();

        int valor = in.read();

        while (valor != -1) 
        {
            b.append((char) valor);
            valor = in.read();
        }

        in.close();

        return b;
    }
    
    /**
     * When the field is empty, asks for the CEP and writes the answer into it. Returns true only
     * if it is still empty afterwards.
     */
    private static boolean cepVazio(JTextField field) throws Exception
    {
        if(Funcoes.textoVazio(field))
        {
        	field.setText(CEP.solicitaCep());
        	
            if(Funcoes.textoVazio(field))
            {
                return true;
            }
        }
        
        return false;
    }
    
    private static String solicitaCep() 
    {
    	return new SolicitaCep(parent).getResponse();
    }
    
    /**
     * Hyphens are ignored when counting, so "01001-000" and "01001000" both pass. Any 8 characters
     * are accepted.
     */
    private static void validaTamanho(JTextField field) throws Exception 
    {
        String cep = field.getText();
        
        if(Funcoes.textoVazio(cep) || cep.replace("-", "").length()!=8)
        {
        	throw new Exception("CEP inválido!");	
        }
    }
    
    /**
     * Same length rule as validaTamanho, but it never prompts and never throws.
     */
    public static boolean tamanhoDoCepCorreto(JTextField field)
    {
    	String cep = field.getText();
        if(!Funcoes.textoVazio(cep) && cep.replace("-", "").length()==8)
        {
            return true;
        }
		return false;
    }
    
    public static boolean cepValido(JTextField field)
    {
    	try
    	{
			if(CEP.cepVazio(field))
			{
				return false;
			}
			
			CEP.validaTamanho(field);
			
			return true;
		}
    	catch (Exception e) 
    	{
    		Funcoes.mensagem(parent, e.getMessage(), Funcoes.MENSAGEM_ERRO);
    		return false;
		}
    }

	/**
	 * Shows no dialog and changes no field except focus. A wrong length or any failure returns
	 * false. An empty response returns true.
	 */
	public static boolean CepExiste(JTextField txtCEP, Component frame) 
	{
		parent = frame;
		String caminho = "http://viacep.com.br/ws/"+txtCEP.getText()+"/xml/";
		try 
		{			
			if(!tamanhoDoCepCorreto(txtCEP))
	        {
	            return false;
	        }
			String xml = new String(buscaDadosDaURL(caminho));
			
			if (Funcoes.textoVazio(xml.toString())) 
			{
				return true;
			}
			
		    String tmp = xml.toString();
		    
		    boolean retorno = Funcoes.textoVazio(StringUtil.getValor(tmp, "erro"));

		    if(!retorno) txtCEP.requestFocus();
		    
		    return retorno;
		} 
		catch (Exception e) {
			ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace());
			return false;
		}
	}
}
