package evtevex.util;

import com.nitgen.SDK.BSP.NBioBSPJNI;
import com.nitgen.SDK.BSP.NBioBSPJNI.DEVICE_ENUM_INFO;
import com.nitgen.SDK.BSP.NBioBSPJNI.DEVICE_INFO_EX;
import com.nitgen.SDK.BSP.NBioBSPJNI.FIR_HANDLE;
import com.nitgen.SDK.BSP.NBioBSPJNI.FIR_PAYLOAD;
import com.nitgen.SDK.BSP.NBioBSPJNI.FIR_TEXTENCODE;
import com.nitgen.SDK.BSP.NBioBSPJNI.INPUT_FIR;
import com.nitgen.SDK.BSP.NBioBSPJNI.WINDOW_OPTION;

import evtevex.laboratorio.Laboratorio;

import java.util.ArrayList;

/**
 * Classe para gerenciar a leitura, verificacao e comparacao de biometria
 *
 */
public class Biometria 
{
	/**
	 * Returns the readers reported by the SDK, or null when there are none or when the native
	 * library or its classes fail to load. Callers must test for null, because an empty array is
	 * never returned.
	 */
	public static NBioBSPJNI.DEVICE_INFO_EX[] getDispositivos()
	{
		try
		{
			NBioBSPJNI bsp = new NBioBSPJNI();
			DEVICE_ENUM_INFO info = bsp.new DEVICE_ENUM_INFO();
			
			bsp.EnumerateDevice(info);
			
			ArrayList<DEVICE_INFO_EX> dispositivos = new ArrayList<>();
			
			// Only the first DeviceCount entries of DeviceInfo are read.
			for(int i=0;i<info.DeviceCount;i++)
			{
				dispositivos.add(info.DeviceInfo[i]);
			}
			
			if(dispositivos.isEmpty())
			{
				return null;
			}
			
			return dispositivos.toArray(new DEVICE_INFO_EX[dispositivos.size()]);
		}
		catch(UnsatisfiedLinkError erroLink)
		{
			return null;
		}
		catch(NoClassDefFoundError erroClasse)
		{
			return null;
		}
		catch(Exception ex)
		{
			return null;
		}
		catch(Throwable e)
		{
			return null;
		}
	}
	
	/**
	 * Returns the DeviceID of the reader whose name matches ignoring case, or -1 for "Sem
	 * biometria", when no readers exist or when none match. If several match, the last one wins.
	 * name must not be null.
	 */
	public static short getDispositivo(String name)
	{
		short retorno = -1;
		if(name.equals("Sem biometria") || getDispositivos() == null)
		{
			return retorno;
		}
		
		// The devices are enumerated again here, so the SDK is queried twice per call.
		for(DEVICE_INFO_EX disp : getDispositivos())
		{
			if(disp.Name.equalsIgnoreCase(name))
			{
				retorno = disp.DeviceID;
			}
		}
		
		return retorno;
	}
	
	/**
	 * Captura a impressao digital e retorna sua representacao em texto
	 *
	 * @param idDispositivo short Identificador do dispositivo leitor de digital
	 *
	 * @return String Retorna a impressao digital codificada em texto, ou null se nao for obtida
	 */
	public static String capturar(short idDispositivo, boolean mostrarSplash)
	{
		NBioBSPJNI bsp = new NBioBSPJNI();
		DEVICE_INFO_EX info = bsp.new DEVICE_INFO_EX();
		info.NameID = idDispositivo;
		
		SplashMensagem mensagem = new SplashMensagem();
		mensagem.mostrar("Aguardando impressão digital...");
		
		// The device opened here is closed on both branches below before the splash is removed.
		bsp.OpenDevice(info.NameID, info.Instance);
		
		FIR_HANDLE hSavedFIR = bsp.new FIR_HANDLE();

		INPUT_FIR inputFIR = bsp.new INPUT_FIR();
		
		WINDOW_OPTION winOption = bsp.new WINDOW_OPTION();
		winOption.WindowStyle = 1;
		bsp.Capture(2, hSavedFIR, -1, null, winOption);
		
		// On success the captured FIR comes back as text. On failure the SDK error code is shown
		// and null is returned.
		if(!bsp.IsErrorOccured())
		{
			inputFIR.SetFIRHandle(hSavedFIR);
			FIR_TEXTENCODE textSavedFIR = bsp.new FIR_TEXTENCODE();
			inputFIR.SetTextFIR(textSavedFIR);
			bsp.GetTextFIRFromHandle(hSavedFIR, textSavedFIR);
			
			bsp.CloseDevice(info.NameID);
			
			mensagem.apagar();
			
			return textSavedFIR.TextFIR;
		}
		else
		{
			bsp.CloseDevice(info.NameID);
			
			mensagem.apagar();
			
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possivel obter a impressão digital\nCódigo apresentado: \""+bsp.GetErrorCode()+"\".", Funcoes.MENSAGEM_ERRO);
		}

		return null;
	}
	
	/**
	 * Verifica se a impressao digital passada eh a mesma da lida
	 * o usuario deve ler o proprio dedo para obter resultado verdadeiro
	 *
	 * @param idDispositivo short Identificador do dispositivo leitor de digital
	 * @param impressaoOriginal String Impressao original codificada em texto
	 *
	 * @return boolean Retorna verdadeiro caso seja o mesmo dono da digital
	 *         e falso caso seja outro usuario
	 * @throws Exception se a impressao digital nao for capturada
	 */
	public static boolean verificar(short idDispositivo, String impressaoOriginal, boolean mostrarSplash) throws Exception
	{
		// A failed capture becomes an exception, so a reader failure is never reported as a
		// mismatch.
		String capturada = capturar(idDispositivo, mostrarSplash);
		if(capturada == null)
		{
			throw new Exception("Impressão digital não informada.");
		}
		
		NBioBSPJNI bsp = new NBioBSPJNI();
		FIR_TEXTENCODE textoFIROrigem = bsp.new FIR_TEXTENCODE();
		FIR_TEXTENCODE textoFIRVerificar = bsp.new FIR_TEXTENCODE();
		FIR_PAYLOAD payload = bsp.new FIR_PAYLOAD();
		
		textoFIROrigem.TextFIR = impressaoOriginal;
		textoFIRVerificar.TextFIR = capturada;
        
        INPUT_FIR inputOrigem = bsp.new INPUT_FIR();
        INPUT_FIR inputVerificar = bsp.new INPUT_FIR();
        inputOrigem.SetTextFIR(textoFIROrigem);
        inputVerificar.SetTextFIR(textoFIRVerificar);

        // VerifyMatch reports the result through this object, which is read afterwards. A new
        // instance keeps the shared Boolean.FALSE from being the object handed over.
        Boolean retorno = new Boolean(false);
        
        bsp.VerifyMatch(inputOrigem, inputVerificar, retorno, payload);
		
		if(retorno)
		{
			return true;
        }
        
        return false;
    }
	
	/**
	 * Compara duas impressoes digitais e retorna true se forem correspondentes
	 *
	 * @param impressaoOriginal String 
	 * @param impressaoParaComparar String Impressao a ser comparada com a original
	 * 
	 * @return boolean Retorna verdadeiro caso sejam iguais e falso se forem diferentes
	 */
	public static boolean comparar(String impressaoOriginal, String impressaoParaComparar)
	{
		
		NBioBSPJNI bsp = new NBioBSPJNI();
		FIR_TEXTENCODE textoFIROrigem = bsp.new FIR_TEXTENCODE();
		FIR_TEXTENCODE textoFIRVerificar = bsp.new FIR_TEXTENCODE();
		FIR_PAYLOAD payload = bsp.new FIR_PAYLOAD();
		
		textoFIROrigem.TextFIR = impressaoOriginal;
		textoFIRVerificar.TextFIR = impressaoParaComparar;
        
        INPUT_FIR inputOrigem = bsp.new INPUT_FIR();
        INPUT_FIR inputVerificar = bsp.new INPUT_FIR();
        inputOrigem.SetTextFIR(textoFIROrigem);
        inputVerificar.SetTextFIR(textoFIRVerificar);

        // Same result-passing rule as in verificar: a fresh Boolean, read after VerifyMatch.
        Boolean retorno = new Boolean(false);
        
        bsp.VerifyMatch(inputOrigem, inputVerificar, retorno, payload);
		
		if(!retorno)
		{
			return false;
		}
		
		return true;
	}
}
