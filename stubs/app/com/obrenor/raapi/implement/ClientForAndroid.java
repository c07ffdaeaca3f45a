/*
 * Stand-in for the certificate SDK's client (com.obrenor.raapi), which cannot be had here, with the
 * members the app calls. SetLicense is the SDK's licence check: it always refuses, and the licensed
 * operations then refuse as an unlicensed SDK does: GenCSR gives an empty request, ImportCert a
 * non-zero error code, SignMessageBYTE an empty signature, and GetLastErrInfo says the licence was
 * refused. The PINs and the certificate store lookups (the app's files folder) work as they are.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class ClientForAndroid {
	private static final String LICENCE_REFUSED = "licence refused: the SDK is not licensed for this application";

	/** used by PollingTask */
	Handler handler = new Handler(Looper.getMainLooper());
	long interval = 1000;
	Object pending;

	private final File store;
	private String lastError = "";

	public ClientForAndroid(Context context) {
		store = new File(context.getFilesDir(), "raapi");
		store.mkdirs();
	}

	void handleOnTransmit(Object pending) {
		this.pending = null;
	}

	public boolean SetLicense(String license) {
		lastError = LICENCE_REFUSED;
		return false;
	}

	private Properties pins() throws IOException {
		Properties p = new Properties();
		File f = new File(store, "pin.properties");
		if (f.exists()) {
			FileInputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private void savePins(Properties p) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(store, "pin.properties"));
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	/** Sets the admin PIN when none is set yet (or when the old one is given). */
	public boolean CSetAdminPIN(String oldPin, String newPin, int flag) {
		try {
			Properties p = pins();
			String admin = p.getProperty("admin");
			if (admin != null && !admin.equals(oldPin)) {
				lastError = "admin PIN mismatch";
				return false;
			}
			p.setProperty("admin", newPin);
			savePins(p);
			return true;
		} catch (IOException e) {
			lastError = e.toString();
			return false;
		}
	}

	/** Sets the user PIN, authorised by the admin PIN. */
	public boolean CInitUserPIN(String adminPin, String userPin) {
		try {
			Properties p = pins();
			if (!adminPin.equals(p.getProperty("admin"))) {
				lastError = "admin PIN mismatch";
				return false;
			}
			p.setProperty("user", userPin);
			savePins(p);
			return true;
		} catch (IOException e) {
			lastError = e.toString();
			return false;
		}
	}

	public boolean VerifyUserPIN(String container, String pin, int flag) {
		try {
			return pin != null && pin.equals(pins().getProperty("user"));
		} catch (IOException e) {
			lastError = e.toString();
			return false;
		}
	}

		/** A licensed operation: without an accepted licence, no request is made. */
	public String GenCSR(String container, String subject, String ou, String o, String c, int bits, String alg) {
		lastError = LICENCE_REFUSED;
		return "";
	}

	/** A licensed operation: without an accepted licence, nothing is installed (error code 1). */
	public int ImportCert(String container, String cert) {
		lastError = LICENCE_REFUSED;
		return 1;
	}

	/** Ids of the installed certificates, at most max. */
	public String[] FilterCert(String issuer, String subject, String sn, int from, int max) {
		List<String> ids = new ArrayList<String>();
		for (File cer : listFiles(".cer")) {
			if (ids.size() < max) {
				ids.add(cer.getName().replace(".cer", ""));
			}
		}
		return ids.toArray(new String[0]);
	}

	public String GetCertSerialNumber(String id) {
		X509Certificate cert = cert(id);
		return cert == null ? "" : cert.getSerialNumber().toString(16).toUpperCase();
	}

	public String GetCertSubject(String id) {
		X509Certificate cert = cert(id);
		return cert == null ? "" : cert.getSubjectX500Principal().getName();
	}

	/** A licensed operation: without an accepted licence, no signature is made. */
	public String SignMessageBYTE(byte[] data, String id, String digest, int flag) {
		lastError = LICENCE_REFUSED;
		return "";
	}

	public String GetLastErrInfo() {
		return lastError;
	}

	private X509Certificate cert(String id) {
		try {
			File f = new File(store, id + ".cer");
			return f.exists() ? parse(Base64.encodeToString(read(f), Base64.NO_WRAP)) : null;
		} catch (Exception e) {
			lastError = e.toString();
			return null;
		}
	}

	private static X509Certificate parse(String cert) throws Exception {
		String body = cert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.decode(body, Base64.DEFAULT)));
	}

	private List<File> listFiles(String suffix) {
		List<File> files = new ArrayList<File>();
		File[] all = store.listFiles();
		if (all != null) {
			for (File f : all) {
				if (f.getName().endsWith(suffix)) {
					files.add(f);
				}
			}
		}
		Collections.sort(files);
		return files;
	}

	private static byte[] read(File f) throws IOException {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}
}
