// Not an SDK class: the list of places that the stand-in map search (GeoCoder, PoiSearch, SuggestionSearch) answers
// from, read from the UTF-8 file named by the system property map.places (default stubs/places.txt), one place per
// line name|address|city|latitude|longitude; blank lines and lines starting with # are skipped.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

	public static List<PoiInfo> load() {
		String file = System.getProperty("map.places", "stubs/places.txt");
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read places file " + file, e);
		}
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			PoiInfo place = new PoiInfo();
			place.name = parts[0].trim();
			place.address = parts[1].trim();
			place.city = parts[2].trim();
			place.location = new LatLng(Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[4].trim()));
			places.add(place);
		}
		return places;
	}
}
