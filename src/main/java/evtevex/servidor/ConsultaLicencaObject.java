package evtevex.servidor;

import java.io.Serializable;

/**
 * JSON request body for the licence query. Jackson serializes it through its getters as
 * codigoThread and codigoEvtevex.
 */
public class ConsultaLicencaObject implements Serializable
{

	private static final long serialVersionUID = 2168424314127216680L;
	
	private String codigoThread;
	private String codigoEvtevex;
	
	public String getCodigoThread()
	{
		return codigoThread;
	}
	public void setCodigoThread(String codigoThread)
	{
		this.codigoThread = codigoThread;
	}
	public String getCodigoEvtevex()
	{
		return codigoEvtevex;
	}
	public void setCodigoEvtevex(String codigoEvtevex)
	{
		this.codigoEvtevex = codigoEvtevex;
	}
	
}
