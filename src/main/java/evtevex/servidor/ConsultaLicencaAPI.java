/*
 * Queries a licence service over HTTP. montaObjetoConsulta fills a ConsultaLicencaObject, passing
 * the code through Funcoes.preencheZero with 3, and executarConsultaLicenca posts it as JSON
 * written by Jackson and returns the response body as a single string. Connection and I/O errors
 * are shown through ErrorLogger and yield an empty or partial string instead of an exception.
 */
package evtevex.servidor;

import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConsultaLicencaAPI
{
	private final String URL = "https://servico-licenca.example/api/licenca";
	
	private String executarConsultaLicenca(ConsultaLicencaObject consulta) throws IOException
	{
		HttpURLConnection conn = null;
		StringBuilder response = new StringBuilder();

		try
		{
			URL url = new URL(URL);
			
			ObjectMapper mapper = new ObjectMapper();
			String jsonLicenca = mapper.writeValueAsString(consulta);

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");

			OutputStream os = conn.getOutputStream();
			os.write(jsonLicenca.getBytes());
			os.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String inputLine;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((inputLine = in.readLine()) != null)
			{
				response.append(inputLine);
			}
			in.close();
		}
		catch (MalformedURLException e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "URL de envio de Consulta inválida. Favor verificar.\n"+e.getMessage(), e.getStackTrace());
		}
		catch (ConnectException e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível conectar ao serviço. \n"+e.getMessage(), e.getStackTrace());
		}
		catch (IOException e)
		{	
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Ocorreu uma situação inesperada ao fazer a consulta.\n"+e.getMessage(), e.getStackTrace());
		}

		// An empty string when the request failed before any response line was read.
		return response.toString();
	}
	
	public String montaObjetoConsulta(String codigoThread, String codigoEvtevex) throws IOException
	{
		ConsultaLicencaObject consulta = new ConsultaLicencaObject();
		consulta.setCodigoThread(codigoThread);
		consulta.setCodigoEvtevex(Funcoes.preencheZero(codigoEvtevex, 3));
		
		return executarConsultaLicenca(consulta);
	}	
}
